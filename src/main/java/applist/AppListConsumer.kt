package applist

import co.zalderia.app.startapp.StartAppActivity
import com.belvetec.ang.dto.AppInfo
import rx.functions.Action1

/** Keeps the loaded apps as the start-app list's full list and shows them all. */
class AppListConsumer(val activity: StartAppActivity) : Action1<MutableList<AppInfo>> {
    override fun call(apps: MutableList<AppInfo>) {
        activity.allApps = apps
        activity.filterApps("")
    }
}
