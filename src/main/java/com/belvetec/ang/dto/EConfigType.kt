package com.belvetec.ang.dto

/**
 * Kind of a stored server config. The app only stores full custom V2Ray configs.
 */
enum class EConfigType {
    CUSTOM
}
