/*
 * Parsed app-config response whose Result carries URLs, per-language texts, free-use limits,
 * timeout settings and per-country switches. acquireUrl forwards result.url. acquireText resolves
 * the current language from cached settings and builds a Text from the matching entry of the text
 * map. isOpenTemporaryConnect reads the temporary-connect flag and uses OPEN as the default when
 * there is no result.
 */
package co.zalderia.app.repository.entities.http

import co.zalderia.app.util.Language
import app.settings.AppCache

class ConfigBean : Rsp() {

    var result: Result? = null

    fun acquireUrl(): Result.Url? {
        return result?.url
    }

    fun acquireText(): Result.Text? {
        // Starts as EN, so a language code that matches no entry leaves English selected.
        var language = Language.EN
        // The stored "language" value wins. The system prefs code is the default passed to
        // decodeInt, and it is also the fallback when configStore.value is null.
        val languageCode = AppCache.configStore.value?.decodeInt(
            "language", AppCache.SystemPrefs.getLanguageCode()
        ) ?: AppCache.SystemPrefs.getLanguageCode()
        // return@forEach only ends the current lambda call, so the loop visits every value, and
        // language ends up as the last entry whose intVal equals the code.
        Language.values().forEach {
            if (it.intVal == languageCode) {
                language = it
                return@forEach
            }
        }
        val acquireLanguage = language.short
        // Without a result or its text there is nothing to pick from.
        val languageMap = result?.text ?: return null
        // Fall back to English texts when the current language has none
        val key =
            if (languageMap.containsKey(acquireLanguage)) acquireLanguage else Language.EN.short
        // If the EN key is also missing, map is null and every field below becomes an empty
        // string.
        val map = languageMap[key]
        // Builds a fresh Text on each call. Any key missing from the chosen map yields "" rather
        // than null.
        if (result != null) result!!.Text().let {
            it.drive = map?.get("drive") ?: ""
            it.haveTicketTint = map?.get("haveTicketTint") ?: ""
            it.homeNotification = map?.get("homeNotification") ?: ""
            it.bindAccountExplain = map?.get("bindAccountExplain") ?: ""
            return it
        }
        return null
    }

    fun isOpenTemporaryConnect(): Boolean {
        // Elvis binds tighter than ==, so this reads (flag ?: OPEN) == OPEN: true with no result
        // or a flag of 1, and false for a flag of 0.
        return result?.openTemporaryConnect ?: OPEN == OPEN
    }

    inner class Result {
        var url: Url? = null
        var text: Map<String, @JvmSuppressWildcards Map<String, String>>? = null
        var tgGroupAndroid: String = ""
        /**
         * These defaults of 3 and 5 stay in place when the response omits the keys.
         */
        var freeTimesDaily: Int = 3
        var freeDurationMin: Int = 5
        var aboutTgGroupAndroid: String = ""
        var openTemporaryConnect: Int = OPEN
        var httpTtlTimeout: HttpTtlTimeout? = null
        var udpTtlTimeout: UdpTtlTimeout? = null
        var ssTtlTimeout: SsTtlTimeout? = null
        var praiseSwitch: MutableList<PraiseSwitch>? = null

        inner class Url {
            var exchangeUrl: String = ""
            var homeExplainUrl: String = ""
            var homeTrafficExplainWebUrl: String = ""
            var homeInsetWebUrl: String = ""
            var homeFullWebUrl: String = ""
            var homeMiddleWebUrl: String = ""
            var homeNotificationWebUrl: String = ""
        }

        inner class Text {
            var drive: String = ""
            var haveTicketTint: String = ""
            var homeNotification: String = ""
            var bindAccountExplain: String = ""
        }

        inner class HttpTtlTimeout {
            var timeoutConnect: Long = 0
            var timeoutWrite: Long = 0
            var timeoutRead: Long = 0
        }

        inner class UdpTtlTimeout {
            var timeoutWrite: Float = 0F
            var timeoutRead: Float = 0F
        }

        inner class SsTtlTimeout {
            var timeoutConnect: Float = 0F
            var timeoutWrite: Float = 0F
            var timeoutRead: Float = 0F
        }

        inner class PraiseSwitch {
            var countryIso: String = ""
            var switchState: Int = 1
        }
    }

    companion object {
        const val OPEN = 1
    }
}
