/*
 * Installs a loaded app list on ProxyAppActivity. It stores the list, attaches a new adapter,
 * refreshes selection from proxyLiveData, then shows the content; proxyLiveData must already hold
 * a value.
 */
package app.proxyapp

import android.view.View
import co.zalderia.app.proxyapp.ProxyAppActivity
import com.belvetec.ang.dto.AppInfo

class ProxyAppListHandler(val activity: ProxyAppActivity) : (List<AppInfo>) -> Unit {
    override fun invoke(apps: List<AppInfo>) {
        activity.allApps = apps
        activity.appAdapter = ProxyAppAdapter(apps, activity)
        activity.binding.appList.adapter = activity.appAdapter
        ProxyAppActivity.refreshSelection(activity, activity.proxyLiveData.value!!)
        activity.binding.contentLayout.visibility = View.VISIBLE
    }
}
