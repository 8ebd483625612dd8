/*
 * Orders AppInfo entries by appName with a default-locale Collator, so ordering follows locale
 * text rules.
 */
package app.proxyapp

import com.belvetec.ang.dto.AppInfo
import java.text.Collator

class AppNameComparator : Comparator<AppInfo> {
    val collator: Collator = Collator.getInstance()
    override fun compare(first: AppInfo, second: AppInfo) =
        collator.compare(first.appName, second.appName)
}
