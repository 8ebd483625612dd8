/*
 * Lazily opens several MMKV stores (MAIN, SERVER_CONFIG, SERVER_AFF, SUB, SETTING, ID_USER), all
 * in multi-process mode under the directory from PathProvider, and moves typed data in and out of
 * them as Gson JSON. Server configs are looked up by guid in the SERVER_CONFIG store, while the
 * per-app proxy list, the global switch and the traffic entry live in the SETTING store. The
 * functions near the end forward to the earlier members, so either name reads and writes the same
 * keys.
 */
package app.core

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.belvetec.ang.dto.AppInfoBean
import com.belvetec.ang.dto.ReduceFlowEntry
import com.belvetec.ang.dto.ServerConfig
import storage.PathProvider

object AppDataStore {
    /**
     * Each store opens on first access, so PathProvider must already return the root directory by
     * then.
     */
    val mainStore
            by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE, PathProvider.getMmkvRootDir()) }
    val serverConfigStore
            by lazy { MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE, PathProvider.getMmkvRootDir()) }
    val serverAffStore by lazy { MMKV.mmkvWithID("SERVER_AFF", MMKV.MULTI_PROCESS_MODE, PathProvider.getMmkvRootDir()) }
    val subStore by lazy { MMKV.mmkvWithID("SUB", MMKV.MULTI_PROCESS_MODE, PathProvider.getMmkvRootDir()) }
    val settingStore by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE, PathProvider.getMmkvRootDir()) }
    val userIdStore by lazy { MMKV.mmkvWithID("ID_USER", MMKV.MULTI_PROCESS_MODE, PathProvider.getMmkvRootDir()) }

    /**
     * A blank guid returns null without touching the store, and a missing key or blank JSON value
     * also gives null.
     */
    fun getServerConfig(guid: String): ServerConfig? {
        if (guid.isBlank())
            return null
        val json = serverConfigStore?.decodeString(guid)
        if (json.isNullOrBlank()) {
            return null
        }
        return Gson().fromJson(json, ServerConfig::class.java)
    }


    fun getMainStorage(): MMKV? {
        return mainStore
    }

    fun getPerAppProxyList(): MutableList<AppInfoBean> {
        val appsList = getPerAppProxyJson()
        // A missing key yields an empty string, which gives an empty list instead of passing blank
        // text to Gson.
        return if (appsList.isBlank()) {
            mutableListOf() // 初始化空列表
        } else {
            // Gson反序列化
            val array = Gson().fromJson(appsList, Array<AppInfoBean>::class.java)
            array.toMutableList() // 直接转换为MutableList
        }
    }

    fun getPerAppProxyJson(): String {
        return getSettingStorage()?.decodeString("pref_per_app_proxy_list") ?: ""
    }

    fun getSettingStorage(): MMKV? {
        return settingStore
    }

    /**
     * The global switch wins: if "server_select_global" is true this returns false even with apps
     * saved; otherwise a stored list of, say, two apps gives true and an empty list gives false.
     */
    fun isPerAppProxyEnabled(): Boolean {
        val v = getSettingStorage()?.decodeBool("server_select_global", false)
        if (v == true) {
            return false
        }
        return getPerAppProxyList().isNotEmpty()
    }

    fun isUserBound(): Boolean {
        return userIdStore?.decodeBool("user_is_bind") ?: false
    }

    fun IsGeoMode(): Boolean {
        return getSettingStorage()?.decodeBool("geo_mode") ?: false
    }

    fun saveTrafficDayEntry(entry: ReduceFlowEntry) {
        // Unlike savePerAppProxyList, this uses a non-null assertion on the store instead of a
        // safe call.
        getSettingStorage()!!.encode("traffic_day_entry", Gson().toJson(entry))
    }

    fun savePerAppProxyList(list: MutableList<AppInfoBean>) {
        getSettingStorage()?.encode("pref_per_app_proxy_list", Gson().toJson(list))
    }

    // The names other callers use for the members above.

    /** The MAIN store. */
    fun defaultStore(): MMKV? = getMainStorage()

    val serverStorage: MMKV?
        get() = serverConfigStore

    /** The SETTING store (per-app list, global switch, traffic entry, country). */
    @JvmStatic
    fun getMmkv(): MMKV? = getSettingStorage()

    fun mmkv(): MMKV? = getSettingStorage()

    @JvmStatic
    fun parseServer(guid: String): ServerConfig? = getServerConfig(guid)

    @JvmStatic
    fun getAppList(): MutableList<AppInfoBean> = getPerAppProxyList()

    fun getSelectedApps(): MutableList<AppInfoBean> = getPerAppProxyList()

    @JvmStatic
    fun saveAppList(list: MutableList<AppInfoBean>) = savePerAppProxyList(list)

    /** Per-app mode: off when the global switch ("server_select_global") is on. */
    fun isSelectAppMode(): Boolean = getSettingStorage()?.decodeBool("server_select_global", false) != true

    /** Whether the VPN counts traffic against the daily quota (SETTING "traffic_stat_enabled", on by default). */
    fun isTrafficStatEnabled(): Boolean = getSettingStorage()?.decodeBool("traffic_stat_enabled", true) ?: true

    fun saveReduceFlowEntry(entry: ReduceFlowEntry) = saveTrafficDayEntry(entry)
}
