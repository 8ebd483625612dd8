/*
 * Acts on the answer to a permission step. On true, it refreshes the server list, drops the cached
 * server_net_list from the server store and starts the automatic connect. On false, it only logs
 * and sets up navigation.
 */
package app.accelerator.vpn

import app.settings.AppCache
import co.zalderia.app.main.MainActivity
import app.core.AutoConnector
import logholder.LogHolder
import logsink.LogSink

class VpnGrantCallback(private val activity: MainActivity) : Function1<Boolean, Unit> {
  override fun invoke(granted: Boolean) {
    if (granted) {
      activity.refreshServerList()
      AppCache.serverStore.value?.remove("server_net_list")
      AutoConnector.connect(activity)
    } else {
      (LogHolder.current.p as LogSink).w(
        activity.logger.tag,
        "checkIsForbiddenFirst api request false continueInitSecond",
        *arrayOf<Any>()
      )
      activity.initNavigation()
    }
  }
}
