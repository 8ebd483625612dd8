package com.belvetec.ang.service

import android.app.Service

/**
 * What the running VPN service hands to V2RayServiceManager.
 */
interface ServiceControl {
    val service: Service

    fun stopService()
}
