/*
 * Keeps app data in four multi-process MMKV stores, each opened lazily under the directory from
 * PathProvider. Nested helpers read the data back: ServerList decodes server JSON from the server
 * store, SystemPrefs maps the system locale and holds config values, and UserSession decodes the
 * saved user. Reads fall back to an empty string, an empty list, 0 or a new UserBean when a store
 * or key is missing.
 */
package app.settings

import android.content.res.Resources
import app.nettest.JsonUtil
import co.zalderia.app.repository.entities.ApiDomain
import co.zalderia.app.repository.entities.ServerConfigBean
import co.zalderia.app.repository.entities.http.NetServerListBean
import co.zalderia.app.repository.entities.http.UserBean
import co.zalderia.app.util.Language
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import storage.PathProvider
import logging.Logger2
import com.alibaba.fastjson.JSON as JsonParser

object AppCache {
    val logger = Logger2.getLogger(AppCache::class.java.name)

    // 统一存储策略
    @JvmField val configStore: Lazy<MMKV?> = lazy {
        MMKV.mmkvWithID("CONFIG", MMKV.MULTI_PROCESS_MODE, PathProvider.Paths.getMmkvDir())
    }

    @JvmField val serverStore: Lazy<MMKV?> = lazy {
        MMKV.mmkvWithID("SERVER", MMKV.MULTI_PROCESS_MODE, PathProvider.Paths.getMmkvDir())
    }

    @JvmField val userStore: Lazy<MMKV?> = lazy {
        MMKV.mmkvWithID("ID_USER", MMKV.MULTI_PROCESS_MODE, PathProvider.Paths.getMmkvDir())
    }

    @JvmField val settingStore: Lazy<MMKV?> = lazy {
        MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE, PathProvider.Paths.getMmkvDir())
    }

    /** The stores themselves (null when MMKV can't open one), as some callers read them. */
    fun getServerStore(): MMKV? = serverStore.value

    fun getUserStore(): MMKV? = userStore.value

    class ServerList private constructor() {
        companion object {
            /**
             * Single shared instance; the private constructor keeps it the only one.
             */
            val instance: ServerList = ServerList()
        }

        fun getServerByResourceId(resourceID: Int): ServerConfigBean? {
            // An empty name takes every group, so the search covers all free and vaip nodes, and
            // the first node with a matching resourceID wins.
            return getServersByName("").find { it.resourceID == resourceID }
        }

        fun getServersByName(name: String): List<ServerConfigBean> {
            // 名称为空时取全部分组，否则只取第一个同名分组
            return getNetServers().let { list ->
                when (name) {
                    "" -> list.mapNotNull { it.linkInfoList }
                    else -> listOfNotNull(list.firstOrNull { it.displayName == name }?.linkInfoList)
                }
            }.flatten().also {
                logger.debug("decodeServerNetList ${it.size}")
            }
        }

        fun getNetServers(): List<NetServerListBean.Entry.ServerNode> {
            val result = mutableListOf<NetServerListBean.Entry.ServerNode>()
            // A missing store or key gives null, which Gson turns into a null entry, so the list
            // stays empty; otherwise free nodes come before vaip nodes.
            serverStore.value?.decodeString("server_net_list")
                .let { Gson().fromJson(it, NetServerListBean.Entry::class.java) }
                .let { entry ->
                    entry?.free?.let(result::addAll)
                    entry?.vaip?.let(result::addAll)
                }
            return result
        }

        fun getServerCountry(): String {
            // Returns an empty string both when the key is absent and when the store could not be
            // opened.
            return serverStore.value?.decodeString(
                "server_net_country_select",
                ""
            ) ?: ""
        }
    }

    object SystemPrefs {
        /**
         * 获取系统默认语言
         */
        fun getLanguageCode(): Int {
            val languages: MutableList<Language> = ArrayList()
            var language = Language.EN.intVal
            for (language1: Language in Language.values()) {
                languages.add(language1)
            }
            val sysLanguage: String = Resources.getSystem().configuration.locale.language
            for (lg: Language in languages) {
                // Substring match over every entry with no break, so when several entries match,
                // the last one in declaration order wins; with no match the result stays EN.
                if (sysLanguage.contains(lg.short)) {
                    language = lg.intVal
                }
            }
            return language
        }

        fun saveApiDomains(domains: List<ApiDomain?>?) {
            // Nothing is written when the config store could not be opened.
            configStore.value?.encode(
                "api_domain_list",
                JsonParser.toJSONString(
                    domains
                )
            )
        }

        fun getFirebaseInstallId(): String = configStore.value?.decodeString("firebase_install_id") ?: ""
        /**
         * Lets Java code call this as a static method on SystemPrefs.
         */
        @JvmStatic
        fun getLoggerDir(): String = configStore.value?.decodeString("logger_dir_current") ?: ""

    }

    object UserSession {
        fun getUserId(): Long {
            // Gives 0 when no user is stored, or when the stored user has no result or no ID.
            return getUser().result?.userID ?: 0
        }

        fun getUser(): UserBean = userStore.value?.decodeString(
            "user", ""
        ).let {
            // A null from the parser is replaced by a default UserBean, so callers never receive
            // null.
            JsonUtil.parseJson(
                it,
                UserBean::class.java
            )
        } ?: UserBean()
    }

}
