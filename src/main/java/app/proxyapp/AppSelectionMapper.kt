package app.proxyapp

import com.belvetec.ang.dto.AppInfo
import com.belvetec.ang.dto.AppInfoBean

/**
 * Maps apps based on user selection. Sorts apps by name or selection status.
 */
class AppSelectionMapper(val packages: List<AppInfoBean>) : (ArrayList<AppInfo>) -> List<AppInfo> {
    /**
     * An empty package list skips marking, so isSelected keeps prior values and order is by name.
     */
    override fun invoke(apps: ArrayList<AppInfo>): List<AppInfo> =
        if (packages.isNotEmpty()) {
            for (app in apps) {
                // Matches on package name only; a linear search per app, so cost is apps times
                // packages.
                val position = packages.indexOfFirst { it.packageName == app.packageName }
                app.isSelected = if (position == -1) 0 else 1
            }
            apps.sortedWith(AppSelectedComparator.INSTANCE)
        } else apps.sortedWith(AppNameComparator())
}
