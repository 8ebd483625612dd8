package app.accelerator.vpn

import androidx.lifecycle.Observer
import app.core.AppDataStore
import app.net.HttpRequester
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.main.MainActivity
import co.zalderia.app.main.TrafficChangedListener
import co.zalderia.app.repository.entities.http.UserBean
import co.zalderia.app.v2ray.V2RayConnectHelper
import com.alibaba.fastjson.JSON
import logging.Logger2
import java.lang.ref.WeakReference
import request.ServerRequester
import requester.RequesterFactory
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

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

    /**
     * When the network comes back: the device's own account id and token are asked for while the
     * stored user has no token, and the init config is requested again if it is still missing.
     */
    fun onNetChanged(force: Boolean) {
        if (AppCache.UserSession.getUser().result.tokenID.isEmpty()) {
            requestUserIdAndToken()
        }
        if (force || getRepository().getConfig() == null) {
            getRepository().requestConfig()
        }
    }

    /** Asks the API for the device's own account and keeps its userID and tokenID in the stored user, unless a login gave it a token meanwhile. */
    private fun requestUserIdAndToken() {
        val requester = AcceleratorApplication.instance.appComponent.i(RequesterFactory::class.java).create(HttpRequester::class.java)
        requester.newObservable(requester.getApi().deviceUser(), UserBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<UserBean?>() {
                override fun onNext(bean: UserBean?) {
                    val user = AppCache.UserSession.getUser()
                    if (bean == null || !bean.isSuccess || user.result.tokenID.isNotEmpty()) {
                        logger.info("userIDAndToken not stored: ${bean?.digestString}")
                        return
                    }
                    user.result.userID = bean.result.userID
                    user.result.tokenID = bean.result.tokenID
                    AppCache.userStore.value?.encode("user", JSON.toJSONString(user))
                }

                override fun onCompleted() {}

                override fun onError(e: Throwable?) {
                    logger.error("userIDAndToken: $e")
                }
            })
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
