/*
 * Polls the server for the user's ticket status and feeds the result to the main screen. Each
 * check cancels the previous request, then sends the stored user's id through an Rx request and
 * delivers the answer on the main thread. A successful answer is posted to ticketState, and while
 * tickets exist a delayed re-check is queued on the main handler, so the poll loop runs until no
 * tickets remain or cancelTicketCheck clears the handler. The companion holds process-wide
 * LiveData, and onCleared releases the shared receiver, coroutines and probe sockets before
 * stopping the poll.
 */
package co.zalderia.app.main

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import logging.Logger2
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.repository.entities.http.TicketRsp
import co.zalderia.app.repository.entities.http.UserBean
import co.zalderia.app.v2ray.V2RayConnectHelper
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import logholder.LogHolder
import logsink.LogSink
import app.net.ApiService
import app.net.HttpRequester
import app.net.RequestOnSubscribe
import kotlinx.coroutines.Dispatchers
import app.report.StatFacade
import requester.RequesterFactory
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import app.settings.AppCache
import sockets.ProbeSockets
import task.DelayedTicketCheck
import app.nettest.JsonUtil
import app.nettest.ResourceUtil
import app.nettest.SystemUtil

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val logger = Logger2.create(MainViewModel::class.java.name)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The request in flight; each new check unsubscribes it first, so at most one ticket response
     * is delivered at a time.
     */
    private var ticketSubscription: Subscription? = null

    companion object {
        val idCache = HashMap<String, Int>()
        val emptyStringState: Lazy<MutableLiveData<String>> =
            lazy { MutableLiveData<String>() }

        /**
         * Backs dayTrafficState, so the day traffic state starts at 0 until something posts a new
         * value.
         */
        val zeroIntState: Lazy<MutableLiveData<Int>> =
            lazy { MutableLiveData(0) }

        /**
         * Read from the server store only on first access; a missing store or key gives ("", ""),
         * and later changes to the store are not picked up here.
         */
        val countrySelectState: Lazy<MutableLiveData<Pair<String, String>>> =
            lazy {
                val countryName =
                    AppCache.getServerStore()?.decodeString("server_net_country_select", "") ?: ""
                val countryCode =
                    AppCache.getServerStore()?.decodeString("server_net_country_select_code", "") ?: ""
                MutableLiveData(Pair(countryName, countryCode))
            }

        /**
         * Every access returns the same LiveData instance because zeroIntState is lazy, so static
         * callers and observers share one value.
         */
        @JvmStatic
        val dayTrafficState: MutableLiveData<Int>
            get() = zeroIntState.value
    }

    /**
     * Stays false until a successful response posts hasTicket; failed or null responses leave the
     * previous value unchanged.
     */
    private val ticketStateLazy: Lazy<MutableLiveData<Boolean>> = lazy { MutableLiveData(false) }

    /** Whether the user has tickets in progress (the main screen's ticket layout follows it). */
    val ticketState: MutableLiveData<Boolean>
        get() = ticketStateLazy.value
    private val ticketServiceLazy: Lazy<HttpRequester> =
        lazy {
            AcceleratorApplication.instance.appComponent.i(RequesterFactory::class.java)
                .create(HttpRequester::class.java)
        }
    private val configLazy: Lazy<ApiService?> =
        lazy {
            AcceleratorApplication.instance.appComponent.i(
                ApiService::class.java
            )
        }
    private val dispatcherLazy: Lazy<CoroutineScope> = lazy { CoroutineScope(Dispatchers.Main) }

    private val emptyStateLazy: Lazy<MutableLiveData<Any?>> = lazy { MutableLiveData<Any?>() }

    /**
     * Defaults to true: an unknown country code "??" is looked up as "default", and the first
     * entry whose countryIso matches decides the result. For example, iso "de" with an entry
     * {countryIso "de", switchState 0} gives false, and a missing config or no matching entry
     * gives true.
     */
    fun isPraiseSwitchOn(): Boolean {
        val countryIso = SystemUtil.getCountryIso()
        val iso = if ("??" == countryIso) "default" else countryIso
        var result = true
        val apiService = configLazy.value
        val configRsp = apiService?.config()
        val praiseSwitch = configRsp?.result?.praiseSwitch
        if (praiseSwitch != null) {
            for (item in praiseSwitch) {
                if (item.countryIso == iso) {
                    result = item.switchState == 1
                    break
                }
            }
        }
        return result
    }

    /**
     * The check flag is logged as fromDelayedCheck and passed to every failure report; it also
     * suppresses the success tracking below.
     */
    fun checkTicketStatus(check: Boolean) {
        logger.info("checkTicketStatus into, fromDelayedCheck:$check")
        if (ticketSubscription != null && !ticketSubscription!!.isUnsubscribed()) {
            ticketSubscription!!.unsubscribe()
        }

        val vpnService = ticketServiceLazy.value
        val userJson = AppCache.getUserStore()?.decodeString("user", "")
        val user = JsonUtil.fromJson(userJson, UserBean::class.java)
        val userResult = (user ?: UserBean()).result
        // A missing or unparsable stored user, or one without a result, is sent as user id "0".
        val userId = (if (userResult != null) userResult.userID else 0L).toString()
        val call = vpnService.getApi().ticketUrl(userId)

        // Results are observed on the main thread, so the Toast and the handler posts below run on
        // the UI thread.
        ticketSubscription =
            Observable.create(
                RequestOnSubscribe(vpnService, call, TicketRsp::class.java, 1)
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                object : Subscriber<TicketRsp?>() {
                    override fun onCompleted() {
                        (LogHolder.delegate.p as LogSink).debug(logger.tag, "onCompleted")
                    }

                    // A null throwable is neither logged nor reported.
                    override fun onError(e: Throwable?) {
                        if (e != null) {
                            LogHolder.delegate.c(logger.tag, e)
                            StatFacade.reportTicketStatus(e.toString(), check)
                        }
                    }

                    override fun onNext(ticketRsp: TicketRsp?) {
                        if (ticketRsp == null) {
                            (LogHolder.delegate.p as LogSink).info(
                                logger.tag,
                                "checkTicketStatus fail, rsp is null"
                            )
                            StatFacade.reportTicketStatus("rsp is null", check)
                            return
                        }

                        // On a server-side failure the user sees a toast and the error is
                        // reported, but no re-check is scheduled, so polling stops here.
                        if (!ticketRsp.isSuccess()) {
                            logger.error(
                                ("checkTicketStatus fail, errno:" + ticketRsp.errno
                                        + ", errmsg:" + ticketRsp.errmsg)
                            )
                            Toast.makeText(
                                getApplication<Application>(),
                                ResourceUtil.getString2(R.string.query_status_failed),
                                Toast.LENGTH_LONG
                            ).show()
                            StatFacade.reportTicketStatus(
                                "errno:" + ticketRsp.errno
                                        + " errmsg:" + ticketRsp.errmsg, check
                            )
                            return
                        }

                        // postValue is used, so observers see the value on a later main-loop pass
                        // rather than inline.
                        ticketStateLazy.value.postValue(ticketRsp.hasTicket())
                        if (ticketRsp.hasTicket()) {
                            // The delay is refreshInterval in milliseconds; for example, 30000
                            // re-checks after 30 seconds. If no tickets remain, nothing is queued
                            // and the loop ends.
                            mainHandler.postDelayed(
                                DelayedTicketCheck(this@MainViewModel),
                                ticketRsp.data.refreshInterval.toLong()
                            )
                        }

                        logger.info(
                            ("checkTicketStatus success, hasTicket:" + ticketRsp.hasTicket()
                                    + " refreshInterval:" + ticketRsp.data.refreshInterval)
                        )
                        // Success is tracked only for checks that were not delayed re-checks and
                        // only when a reporter is set; ticket details are added only when tickets
                        // exist.
                        if (!check && StatFacade.reporter != null) {
                            val params = JSONObject()
                            params.put("isSuccess", true)
                            params.put("fromDelayedCheck", false)
                            params.put("hasTicket", ticketRsp.hasTicket())
                            if (ticketRsp.hasTicket()) {
                                params.put(
                                    "refreshInterval",
                                    ticketRsp.data.refreshInterval
                                )
                                params.put("ticketCount", ticketRsp.data.tickets!!.size)
                                params.put(
                                    "ticketJson",
                                    JSON.toJSONString(ticketRsp.data.tickets)
                                )
                            }
                            StatFacade.reporter!!.track(
                                "check-ticket-status",
                                params
                            )
                        }
                    }
                })
    }

    fun cancelTicketCheck() {
        (LogHolder.delegate.p as LogSink).debug(logger.tag, "cancelCheckTicketStatus()")
        // Passing null removes every pending callback on this handler, which drops a queued
        // delayed re-check and breaks the poll loop.
        mainHandler.removeCallbacksAndMessages(null)
        if (ticketSubscription != null && !ticketSubscription!!.isUnsubscribed()) {
            ticketSubscription!!.unsubscribe()
        }
    }

    /**
     * The shared choose-server receiver is unregistered only when the service state is 0 and the
     * registration flag is set. The flag is cleared first so that a second call does not
     * unregister the receiver again.
     */
    public override fun onCleared() {
        val serviceState = V2RayConnectHelper.vpnServiceState.value
        if (serviceState != null && serviceState == 0
            && V2RayConnectHelper.chooseServerReceiverRegistered
        ) {
            V2RayConnectHelper.chooseServerReceiverRegistered = false
            AcceleratorApplication.instance.unregisterReceiver(V2RayConnectHelper.chooseServerReceiver)
        }

        // Cancels every coroutine started in this view model's scope.
        val job = dispatcherLazy.value.coroutineContext[Job]
        if (job != null) {
            for (child in job.children) {
                child.cancel(null)
            }
        }

        // The lock guards the shared socket list; null entries are skipped, and the list is
        // emptied so that no closed socket is reused.
        synchronized(ProbeSockets.sLock) {
            for (socket in ProbeSockets.sSockets) {
                socket?.close()
            }
            ProbeSockets.sSockets.clear()
        }
        (LogHolder.delegate.p as LogSink).debug(logger.tag, "Main ViewModel is cleare")
        // Runs last so that no delayed check or open subscription outlives the view model.
        cancelTicketCheck()
    }
}
