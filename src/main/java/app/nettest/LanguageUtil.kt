/*
 * Resolves the app's chosen Language from stored settings and pushes the matching Locale into the
 * JVM default and into the given Resources.
 */
package app.nettest

import android.content.res.Resources
import app.settings.AppCache
import co.zalderia.app.util.Language
import java.util.Locale

object LanguageUtil {

    @JvmStatic
    fun getLanguage(): Language {
        val configStore = AppCache.configStore.value
        // The stored "language" int wins. The system preference code is used as the decode
        // default, and again when the config store itself is null.
        val languageCode = configStore?.decodeInt(
            "language",
            AppCache.SystemPrefs.getLanguageCode()
        )?: AppCache.SystemPrefs.getLanguageCode()
        var language = Language.EN
        // Every value is scanned, so a later match overrides an earlier one. A code with no match
        // leaves EN.
        Language.values().forEach {
            if (it.intVal == languageCode) {
                language = it
            }
        }
        return language
    }

    @JvmStatic
    fun getLanguageShort(): String {
        return getLanguage().short
    }

    @JvmStatic
    fun applyLocale(res: Resources) {
        val curLang = getLanguage()
        var newLocale: Locale? = null
        // EN maps to the language-only Locale.ENGLISH. Every other Language maps to its short code
        // plus its country.
        if (curLang == Language.EN) newLocale = Locale.ENGLISH
        else newLocale = Locale(curLang.short, curLang.country)
        newLocale?.let {
            Locale.setDefault(it)
            res.configuration.setLocale(newLocale)
            res.updateConfiguration(res.configuration, res.displayMetrics)
        }
    }

    /** applyLocale, under the name some callers use. */
    @JvmStatic
    fun applyLanguage(res: Resources) = applyLocale(res)
}

/** LanguageUtil.applyLocale on these resources, in the extension form some callers use. */
fun Resources.applyLocale() = LanguageUtil.applyLocale(this)
