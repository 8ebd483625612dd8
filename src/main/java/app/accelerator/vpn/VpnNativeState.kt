package app.accelerator.vpn

import androidx.lifecycle.Observer
import app.core.AppDataStore
import app.settings.AppCache
import co.zalderia.app.main.MainActivity
import co.zalderia.app.main.TrafficChangedListener
import co.zalderia.app.v2ray.V2RayConnectHelper
import logging.Logger2
import java.lang.ref.WeakReference
import request.ServerRequester

/**
 * The app's current state for the main screen: the API's init config (through [InitMainHttp]),
 * the audit state of the signed-in user, whether the account is bound, and the refresh of the
 * traffic flow shown on the main screen.
 */
object VpnNativeState : ConfigProvider {
    private val logger = Logger2.getLogger(VpnNativeState::class.java.name)

    @JvmField
    val instance: VpnNativeState = this

    /** True unless the stored user is still under review (checkEnv). */
    val audited: Boolean
        get() = AppCache.UserSession.getUser().result.audited()

    override fun getRepository(): InitMainHttp = InitMainHttp.mConfig

    fun configRepository(): InitMainHttp = getRepository()

    fun bridge(): InitMainHttp = getRepository()

    fun getInitMainHttp(): InitMainHttp? = getRepository()

    /** Stores whether the signed-in account is bound (read back by AppDataStore.isUserBound). */
    fun setBindAccount(bound: Boolean) {
        logger.info("setBindAccount $bound")
        AppDataStore.userIdStore?.encode("user_is_bind", bound)
    }

    fun setAccountBound(bound: Boolean) = setBindAccount(bound)

    /** When the network comes back, the init config is requested again if it is still missing. */
    fun onNetChanged(force: Boolean) {
        if (force || getRepository().getConfig() == null) {
            getRepository().requestConfig()
        }
    }

    fun flowObserver(): FlowObserver = FlowObserver

    /** The traffic quota (flow) may have changed (a ticket was used): it is asked from the API again. */
    fun refreshFlow() {
        logger.info("refreshFlow")
        ServerRequester.request()
    }

    /** The main screen redraws the day traffic (the observers of the traffic flag). */
    fun refreshTraffic() {
        logger.info("refreshTraffic")
        val flag = V2RayConnectHelper.trafficFlag
        flag.value = !(flag.value ?: false)
    }

    /** Lets the main screen follow the traffic flag (TrafficChangedListener), once per screen. */
    object FlowObserver {
        private var attached: WeakReference<MainActivity>? = null

        fun attach(activity: MainActivity) {
            if (attached?.get() === activity) return
            attached = WeakReference(activity)
            V2RayConnectHelper.trafficFlag.observe(activity, Observer(TrafficChangedListener(activity)))
        }
    }
}
