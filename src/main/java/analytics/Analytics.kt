package analytics

import android.app.Activity
import android.os.Bundle
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.repository.entities.HttpPingResult
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics events, sent to Firebase Analytics (AcceleratorApplication.analytics, set by
 * initialize). A category/action event is the Firebase event "category" with the parameter
 * "action" and any extra parameters. Callers reach this one object under several names
 * (eventTracker, tracker, instance, Events, EventTracker, Companion).
 */
object Analytics {
    /** The Firebase app-instance id, once initialize has read it. */
    @JvmField
    var instanceId: String? = null

    @JvmField val eventTracker: Analytics = this
    @JvmField val tracker: Analytics = this
    @JvmField val instance: Analytics = this
    @JvmField val Events: Analytics = this
    @JvmField val EventTracker: Analytics = this
    @JvmField val Companion: Analytics = this

    @JvmStatic
    fun initialize(app: AcceleratorApplication) {
        val analytics = FirebaseAnalytics.getInstance(app)
        app.analytics = analytics
        analytics.appInstanceId.addOnSuccessListener { instanceId = it }
    }

    private fun send(name: String, params: Bundle) {
        val app = AcceleratorApplication.instance ?: return
        if (app.analytics == null) {
            initialize(app)
        }
        app.analytics.logEvent(name, params)
    }

    /** The screen that is shown now. */
    @JvmStatic
    fun start(activity: Activity) {
        send(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.name)
        })
    }

    @JvmOverloads
    fun logEvent(category: String, action: String, params: Map<String, Any?>? = null) {
        send(category, Bundle().apply {
            putString("action", action)
            params?.forEach { (key, value) -> putString(key, value?.toString()) }
        })
    }

    fun logEventParams(category: String, action: String, params: Map<String, Any?>?) = logEvent(category, action, params)

    @JvmOverloads
    fun track(category: String, action: String, params: Map<String, Any?>? = null) = logEvent(category, action, params)

    fun trackEvent(category: String, action: String) = logEvent(category, action)

    /**
     * One HTTP exchange of the app (API request, download or upload): its code, URL, result, message,
     * server, time in ms and response details.
     */
    fun trackResponse(code: Int, url: String?, result: Any?, msg: String?, serverInfo: String?, ms: Long, info: Any?) {
        send("http_response", Bundle().apply {
            putInt("code", code)
            putString("url", url)
            putString("result", result?.toString())
            putString("msg", msg)
            putString("server", serverInfo)
            putLong("ms", ms)
            putString("info", info?.toString())
        })
    }

    fun reportDownUpFile(code: Int, url: String?, result: Any?, msg: String?, serverInfo: String?, ms: Long, info: Any?) =
        trackResponse(code, url, result, msg, serverInfo, ms, info)

    fun logResponseEvent(code: Int, url: String?, result: Any?, msg: String?, serverInfo: String?, ms: Long, info: Any?) =
        trackResponse(code, url, result, msg, serverInfo, ms, info)

    fun track(code: Int, url: String?, result: Any?, msg: String?, serverInfo: String?, ms: Long, info: Any?) =
        trackResponse(code, url, result, msg, serverInfo, ms, info)

    /** A step of the VPN connection: its name, a failure message, and whether it was automatic. */
    fun reportEvent(name: String, msg: String?, flag: Boolean) {
        send(name, Bundle().apply {
            putString("msg", msg)
            putBoolean("flag", flag)
        })
    }

    /** Whether the last VPN connection succeeded, kept as a user property. */
    fun updateConnectResult(success: Boolean) {
        val app = AcceleratorApplication.instance ?: return
        if (app.analytics == null) {
            initialize(app)
        }
        app.analytics.setUserProperty("connect_result", success.toString())
    }

    /** One server probe: its result, error message, and whether it was a socket or HTTPS probe. */
    fun trackPingResult(result: HttpPingResult, errorMsg: String?, isSocket: Boolean, isHttps: Boolean) {
        send("ping_result", Bundle().apply {
            putString("url", result.pingUrl)
            putInt("resp", result.resp)
            putInt("ttl", result.ttl)
            putInt("area", result.resourceServeAreaID)
            putString("provider", result.resourceProvider)
            putString("session", result.sessionId)
            putInt("resource", result.resourceId)
            putString("error", errorMsg)
            putBoolean("socket", isSocket)
            putBoolean("https", isHttps)
        })
    }
}
