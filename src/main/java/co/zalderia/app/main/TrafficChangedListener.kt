package co.zalderia.app.main

import com.belvetec.ang.service.V2RayServiceManager
import logholder.LogHolder
import logsink.LogSink

/**
 * Callback invoked when the traffic changes.
 * Updates the notification and the day traffic state.
 */
class TrafficChangedListener(private val activity: MainActivity) :
    Function1<Boolean, Unit> {

    /**
     * The flag is ignored, so every call refreshes both the notification and the day traffic.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") refreshServers: Boolean) {
        (LogHolder.delegate.p as LogSink).debug(activity.logger.tag, "mTrafficChanged updateDayTraffic")
        V2RayServiceManager.showNotification(activity, true)
        activity.updateDayTraffic()
    }
}
