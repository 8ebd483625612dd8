/*
 * Holds a package name and a mutable from value defaulting to zero.
 */
package com.belvetec.ang.dto

data class AppInfoBean(
    val packageName: String = "",
    var from: Int = 0,
)
