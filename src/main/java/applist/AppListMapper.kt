package applist

import app.proxyapp.AppNameComparator
import co.zalderia.app.startapp.StartAppActivity
import com.belvetec.ang.dto.AppInfo
import rx.functions.Func1

/** Orders the loaded apps of the start-app list by name. */
class AppListMapper(val activity: StartAppActivity) : Func1<List<AppInfo>, MutableList<AppInfo>> {
    override fun call(apps: List<AppInfo>): MutableList<AppInfo> = apps.sortedWith(AppNameComparator()).toMutableList()
}
