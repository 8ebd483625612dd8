package storage

import com.belvetec.ang.AngApplication
import java.io.File

/**
 * The app's folders. The MMKV root (<files>/mmkv, where MMKV.initialize puts it) is one folder for
 * every store, whichever name a caller uses for it.
 */
object PathProvider {

    @JvmStatic
    fun getMmkvRootDir(): String = File(AngApplication.getAppContext().filesDir, "mmkv").absolutePath

    fun getRootDir(): String = getMmkvRootDir()

    object Paths {
        fun getMmkvDir(): String = getMmkvRootDir()
    }

    /** The app's own data root (stat/, .data/ live here). */
    @JvmStatic
    fun getDataDir(): String = AngApplication.getAppContext().filesDir.absolutePath

    /**
     * The shared configuration folder (the device id file is kept here too): the app's folder on
     * external storage, or the data root when there is none.
     */
    @JvmStatic
    fun getSharedConfigDir(): String {
        val external = AngApplication.getAppContext().getExternalFilesDir(null)
        return (external ?: AngApplication.getAppContext().filesDir).absolutePath
    }
}
