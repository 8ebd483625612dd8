/*
 * Defines the supported interface languages, pairing each one with a numeric code, a language tag,
 * an optional country and a string resource for its display name.
 */
package co.zalderia.app.util

import co.zalderia.app.R

/**
 * Entries are not declared in intVal order, and the codes leave gaps: nothing below 4, and no 7 or
 * 8. Any lookup by code must therefore match on intVal rather than on ordinal or list position.
 */
enum class Language(val intVal:Int,val short:String,val country:String,val strId:Int) {
    /**
     * country is empty for most entries. Only AR, FA and RU fill it, so any code combining short
     * with country gets a region part for those three alone.
     */
    EN(intVal = 4, short = "en", country = "", strId = R.string.language_en),
    AR(intVal = 9, short = "ar", country = "AR", strId = R.string.language_ar),
    BE(intVal = 10, short = "be", country = "", strId = R.string.language_be),
    CA(intVal = 11, short = "ca", country = "", strId = R.string.language_ca),
    HR(intVal = 17, short = "hr", country = "", strId = R.string.language_hr),
    CS(intVal = 12, short = "cs", country = "", strId = R.string.language_cs),
    NL(intVal = 24, short = "nl", country = "", strId = R.string.language_nl),
    FI(intVal = 15, short = "fi", country = "", strId = R.string.language_fi),
    FR(intVal = 16, short = "fr", country = "", strId = R.string.language_fr),
    DE(intVal = 13, short = "de", country = "", strId = R.string.language_de),
    HU(intVal = 18, short = "hu", country = "", strId = R.string.language_hu),
    IN(intVal = 19, short = "in", country = "", strId = R.string.language_in),
    IT(intVal = 20, short = "it", country = "", strId = R.string.language_it),
    KO(intVal = 21, short = "ko", country = "", strId = R.string.language_ko),
    MS(intVal = 22, short = "ms", country = "", strId = R.string.language_ms),
    NB(intVal = 23, short = "nb", country = "", strId = R.string.language_nb),
    /**
     * FA is declared among entries coded in the twenties, yet its code is 6, and RU below has 5.
     * Across all entries, each intVal appears exactly once.
     */
    FA(intVal = 6, short = "fa", country = "IR", strId = R.string.language_fa),
    PL(intVal = 25, short = "pl", country = "", strId = R.string.language_pl),
    PT(intVal = 26, short = "pt", country = "", strId = R.string.language_pt),
    RU(intVal = 5, short = "ru", country = "RU", strId = R.string.language_ru),
    SR(intVal = 28, short = "sr", country = "", strId = R.string.language_sr),
    SK(intVal = 27, short = "sk", country = "", strId = R.string.language_sk),
    ES(intVal = 14, short = "es", country = "", strId = R.string.language_es),
    SV(intVal = 29, short = "sv", country = "", strId = R.string.language_sv),
    TR(intVal = 30, short = "tr", country = "", strId = R.string.language_tr),
    UK(intVal = 31, short = "uk", country = "", strId = R.string.language_uk),
    UZ(intVal = 32, short = "uz", country = "", strId = R.string.language_uz);
}
