/*
 * Counts traffic through the running service on each update and passes it on. updateTraffic sums
 * uplink and downlink stats over the current outbound tags and adds them to running totals. It
 * then deducts that sum from the stored quota entry, refreshes the notification, broadcasts to the
 * activity and hands a TrafficStatBean to the callback. TrafficQuota supplies both the loop delay
 * and the quota entry.
 */
package traffic

import android.content.Intent
import com.belvetec.ang.service.V2RayServiceManager
import com.belvetec.ang.traffic.TrafficCallback
import java.util.concurrent.ScheduledExecutorService
import logging.Logger2
import app.core.AppDataStore

/**
 * 流量监控器
 */
class TrafficMonitor(private val callback: TrafficCallback?) {
    private val logger = Logger2.getLogger(TrafficMonitor::class.java.name)

    private var trafficExecutor: ScheduledExecutorService? = null
    private var notifyExecutor: ScheduledExecutorService? = null
    private var enabled = true

    var totalUplink = 0L
        private set
    var totalDownlink = 0L
        private set

    /**
     * With no stored interval, this is 300 * 1000 = 300000 ms.
     */
    fun getLoopDelayMillis(): Long {
        logger.log("getLoopDelayTime ${TrafficQuota.getLoopIntervalSeconds()}")
        return TrafficQuota.getLoopIntervalSeconds() * 1000
    }

    fun requestServerTraffic() {
        if (!enabled) {
            return
        }
        // Skips the request unless the service manager has a service control to get.
        if (V2RayServiceManager.serviceControl?.get() == null) {
            return
        }
        callback?.onTrafficServerRequest()
    }
    /**
     * 更新流量
     */
    fun updateTraffic() {
        // Counting needs both the stat setting and enabled to hold.
        if (!AppDataStore.isTrafficStatEnabled()) {
            return
        }
        if (!enabled) {
            return
        }
        val currentConfig = V2RayServiceManager.currentConfig
        var upCurrent = 0L
        var downCurrent = 0L
        val outboundTags = currentConfig?.allOutboundTags
        // The "direct" tag is left out of the counting. With no current config the loop is skipped
        // and both sums stay 0.
        outboundTags?.remove("direct")

        outboundTags?.forEach {
            val up = V2RayServiceManager.v2rayPoint.queryStats(it, "uplink")
            val down = V2RayServiceManager.v2rayPoint.queryStats(it, "downlink")
            logger.log("trafficStatistics:$it uplink=$up  : downlink=$down")
            upCurrent += up
            downCurrent += down
        }
        totalUplink += upCurrent
        totalDownlink += downCurrent
        if (AppDataStore.isTrafficStatEnabled()) {
            // Example: up 3000 and down 7000 give data 10000. That lowers lastFlow from 50000 to
            // 40000 and records 10000 under the current time in milliseconds.
            val data = upCurrent + downCurrent
            val entry = TrafficQuota.getEntry()
            entry?.let { d ->
                d.localUseFlow[System.currentTimeMillis()] = data
                d.lastFlow -= data
                AppDataStore.saveReduceFlowEntry(d)
                val remaining = TrafficQuota.getRemainingFlow()
                // Once the remaining quota reaches zero, the service broadcast is sent on this
                // update and on each later one.
                if (remaining <= 0) {
                    TrafficQuota.sendServiceBroadcast()
                }
            }
        }
        V2RayServiceManager.showNotification(V2RayServiceManager.serviceControl?.get()?.service)
        if (AppDataStore.isTrafficStatEnabled()) {
            V2RayServiceManager.serviceControl?.get()?.service?.let {
                try {
                    val intent = Intent()
                    intent.action = "com.belvetec.ang.action.activity"
                    intent.setPackage(it.applicationContext.packageName)
                    intent.putExtra("key", 55)
                    intent.putExtra("content", "")
                    it.sendBroadcast(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Totals and quota are already updated before this check, so they still count when the
        // callback is skipped.
        if (V2RayServiceManager.serviceControl?.get() == null) {
            return
        }
        callback?.onTraffic(
            TrafficStatBean(
                trafficUpCurrent = upCurrent,
                trafficDownCurrent = downCurrent,
                trafficUpTotal = totalUplink,
                trafficDownTotal = totalDownlink,
                serverAddress = V2RayServiceManager.currentConfig?.v2rayPointDomain ?: "",
                serverPort = V2RayServiceManager.currentConfig?.v2rayPointPort ?: 0
            )
        )
    }
}
