package com.belvetec.ang

import android.content.Context
import com.belvetec.ang.service.V2RayServiceManager
import storage.PathProvider
import java.util.UUID

/**
 * Small helpers of the V2Ray client part.
 */
object AngUtils {

    /**
     * The third argument every opener of the shared MMKV stores passes (AppCache and AppDataStore
     * pass the MMKV root), so the SETTING store opened here is the same store in every process.
     */
    @JvmStatic
    fun mmkvCryptKey(): String = PathProvider.getMmkvRootDir()

    /** A new random id without dashes: a server guid or a connect session id. */
    @JvmStatic
    fun getUuid(): String = UUID.randomUUID().toString().replace("-", "")

    /** After a failed start the half-started VPN service is stopped, so the next attempt starts clean. */
    @JvmStatic
    fun handleConnectFailure(context: Context) {
        V2RayServiceManager.stopV2Ray(context)
    }
}
