/*
 * Supplies the installed-app list as an Rx stream and keeps the stored app list per source.
 * mergeAppList rebuilds the stored list from AppDataStore, replacing one source's entries with
 * those given package names that are installed on the device.
 */
package app.nettest

import android.content.Context
import co.zalderia.app.AcceleratorApplication
import com.belvetec.ang.dto.AppInfo
import com.belvetec.ang.dto.AppInfoBean
import rx.Observable
import app.core.AppDataStore
import logging.Logger2

object AppListHelper {
    private val log = Logger2.create(AppListHelper::class.java.name)

    fun loadAppList(context: Context): Observable<ArrayList<AppInfo>> {
        // Observable.create defers the work, so InstalledAppsAction runs only when a subscriber
        // attaches.
        return Observable.create(InstalledAppsAction(context))
    }

    //list 新加入的名单合并
    //from 名单来源，先移除该来源原有的条目
    fun mergeAppList(list: List<String>?, from: Int) {
        // Example: stored [a/1, b/2] and list [a, c, x] from source 1, where x is not installed,
        // gives [b/2, a/1, c/1]. A null list just drops source 1. A package already held by
        // another source, or repeated in the list, is added once.
        val curAppList = AppDataStore.getAppList().filterNot { it.from == from }.toMutableList()
        list?.forEach {
            val index = curAppList.indexOfFirst { info ->
                it == info.packageName
            }
            var isExist = true
            try {
                // getPackageInfo throws when the package is not installed, and that is how isExist
                // is decided.
                AcceleratorApplication.instance!!.packageManager.getPackageInfo(it, 0)
            } catch (e: java.lang.Exception) {
                isExist = false
                e.printStackTrace()
            }
            if (isExist && index == -1) {
                curAppList.add(AppInfoBean(it, from))
            }
        }
        AppDataStore.saveAppList(curAppList)
    }

}
