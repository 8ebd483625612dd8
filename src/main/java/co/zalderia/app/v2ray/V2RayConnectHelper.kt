/*
 * Runs the VPN connect flow from one process-wide object: it fetches or reuses a server list,
 * probes every server in parallel, writes the chosen server's config into MMKV stores, and tracks
 * what the VPN service reports. Control runs autoSelectServer, then serverListStateObserver if the
 * list must be waited for, then loadServerList, autoSelectServerTtl, ttlStateObserver and finally
 * createOrUpdateServer. The service and this object talk through package-scoped broadcasts:
 * mMsgReceiver maps integer "key" extras onto vpnServiceState, connectState and trafficFlag, and
 * the object answers on the service's action with keys 43 and 53. Several helpers post to the
 * receiver's own action, so the connecting and failure states pass through the same receiver code.
 * serverList, selectedResourceId and the LiveData fields are shared by all of these callers.
 */
package co.zalderia.app.v2ray

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import analytics.Analytics
import com.belvetec.ang.AngUtils
import app.accelerator.vpn.VpnNativeState
import app.core.AppDataStore
import requester.RequesterFactory
import app.settings.AppCache
import app.accelerator.vpn.ServerListSubscriber
import logholder.LogHolder
import logging.Logger2
import logsink.LogSink
import app.net.HttpRequester
import app.nettest.PingTester
import app.nettest.TtlConnectAction
import app.report.StatFacade
import request.ServerRequester
import rx.AppSchedulers
import toast.ToastMaker
import traffic.TrafficStat

import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.main.MainActivity
import co.zalderia.app.main.MainViewModel
import co.zalderia.app.repository.entities.ServerConfigBean
import co.zalderia.app.stat.ChildProcessStatUtil
import co.zalderia.app.util.NetUtil

import com.alibaba.fastjson.JSONObject
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.belvetec.ang.AngApplication
import com.belvetec.ang.dto.EConfigType
import com.belvetec.ang.dto.ServerConfig
import com.belvetec.ang.dto.V2rayConfig
import com.belvetec.ang.dto.V2rayConfigBean
import com.belvetec.ang.service.V2RayServiceManager
import com.belvetec.ang.traffic.TrafficCallback

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object V2RayConnectHelper {
    /**
     * Built on first use from the application's component. It is used only by autoSelectServer, to
     * request a fresh server list.
     */
    private val serverApi: HttpRequester by lazy {
        AcceleratorApplication.getApplicationLike().getAppComponent()
            .i(RequesterFactory::class.java)
            .create(HttpRequester::class.java)
    }

    private val logger = Logger2.create(javaClass.name)

    var autoConnectEnabled = false
    /**
     * Written only by createOrUpdateServer. getSelectedServer reads it to find the server now in
     * use.
     */
    private var selectedResourceId: Int = 0
    /**
     * A copy-on-write list, so the IO coroutines of a probe round can iterate it while it is
     * cleared. loadServerList swaps in a new list rather than filling this one.
     */
    private var serverList: MutableList<ServerConfigBean> = CopyOnWriteArrayList()

    private var serverPickPending = false

    /**
     * Multi-process and encrypted with AngUtils.mmkvCryptKey(). It is nullable, so every write
     * goes through ?. and is skipped when the store could not be opened.
     */
    val settingStore: MMKV? by lazy {
        MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE, AngUtils.mmkvCryptKey())
    }
    /**
     * Holds each server's raw config text, keyed by the same guid that createOrUpdateServer uses
     * in AppDataStore.
     */
    private val serverRawStore: MMKV? by lazy {
        MMKV.mmkvWithID("SERVER_RAW", MMKV.MULTI_PROCESS_MODE, AngUtils.mmkvCryptKey())
    }
    /**
     * Kept apart from vpnServiceState. The receiver sets this to 3 on start success, 5 on failure
     * and 2 on a service restart, and autoSelectServerTtl sets it to 1. Its value can therefore
     * differ from vpnServiceState, for example 2 against 1 after a restart.
     */
    val connectState: MutableLiveData<Int> by lazy {
        MutableLiveData(0)
    }
    /**
     * Its value carries no meaning. Each traffic message flips it, so observers are woken on every
     * change.
     */
    val trafficFlag: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    // Starts as connected (3) when the VPN service is already running, otherwise idle (0)
    val vpnServiceState: MutableLiveData<Int> by lazy {
        val activityManager =
            AngApplication.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches by substring on the service class name. The check runs only once, on first
        // access; after that, the state changes only through setConnectState and direct writes.
        val running = activityManager.getRunningServices(Int.MAX_VALUE)
            .any { it.service.className.contains("com.belvetec.ang.service.MetaV2RayVpnService") }
        MutableLiveData(if (running) 3 else 0)
    }

    /**
     * Looks the id up in the live list when one is loaded, and in the cached list otherwise. With
     * the list loaded but lacking the id, it returns null and does not fall back to the cache.
     */
    fun getSelectedServer(): ServerConfigBean? {
        val id = V2RayConnectHelper.selectedResourceId
        return if (V2RayConnectHelper.serverList.isNotEmpty()) {
            V2RayConnectHelper.serverList.find { it.resourceID == id }
        } else {
            AppCache.ServerList.instance.getServerByResourceId(id)
        }
    }

    fun getServerAddressAndPort(): Pair<String, Int> {
        // Each missing link in the chain (server, stored config, proxy outbound) logs a warning
        // and yields ("", 0). The also block runs on the 0 before the pair is built.
        val serverConfigBean = getSelectedServer() ?: return "" to 0.also {
            (LogHolder.current.p as LogSink).w(logger.tag, "serverConfigBean = null")
        }
        val config = AppDataStore.getServerConfig(serverConfigBean.resourceID.toString())
            ?: return "" to 0.also {
                (LogHolder.current.p as LogSink).w(logger.tag, "serverConfig = null")
            }
        val outbound = config.proxyOutbound ?: return "" to 0.also {
            (LogHolder.current.p as LogSink).w(logger.tag, "proxyOutbound = null")
        }
        // A null address becomes "" and a null port becomes 0, so callers always get a non-null
        // pair.
        return Pair(outbound.serverAddress ?: "", outbound.serverPort ?: 0)
    }

    /**
     * These are the state codes used throughout: 1 while connecting, 3 once started, 4 while
     * stopping, 5 after a failure, 0 when idle. The receiver branches set each of them.
     */
    fun isConnected(): Boolean = vpnServiceState.value == 3

    fun isConnecting(): Boolean = vpnServiceState.value == 1

    fun isConnectFail(): Boolean = vpnServiceState.value == 5

    fun isDisconnecting(): Boolean = vpnServiceState.value == 4

    /**
     * Receives only the activity action that registerMsgReceiver filters on. That includes
     * broadcasts this object sends to itself with keys 32 and 45.
     */
    val mMsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or a missing "key" gives null or 0, which matches no branch, so such
            // messages are ignored.
            when (intent?.getIntExtra("key", 0)) {
                11 -> {
                    setConnectState(1)
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_STATE_RUNNING")
                }

                12 -> {
                    setConnectState(0)
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_STATE_NOT_RUNNING")
                }

                // Both state fields become 3. The success is reported before the service is
                // answered, and the traffic callback is handed over afterwards.
                31 -> {
                    connectState.value = 3
                    setConnectState(3)
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_STATE_START_SUCCESS")
                    Analytics.reportEvent("start_vpn_success", "", true)
                    Analytics.updateConnectResult(true)
                    val ctx: Context = AcceleratorApplication.getApplicationLike()
                    try {
                        val serviceIntent = Intent()
                        serviceIntent.action = "com.belvetec.ang.action.service"
                        serviceIntent.setPackage(ctx.applicationContext.packageName)
                        // Answers the service on its own action with key 43 and empty content. The
                        // same reply is sent from the 42 branch.
                        serviceIntent.putExtra("key", 43)
                        serviceIntent.putExtra("content", "")
                        ctx.sendBroadcast(serviceIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Must run after the start succeeds, since the traffic callback it sends is
                    // only useful for a live tunnel.
                    postServerVpnStartSuccess()
                }

                42 -> {
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_STATE_V2RAY_SUCCESS")
                    // The speed test starts only while the state is still 1 (connecting). After a
                    // start success has already moved it to 3, only the key 43 reply below is
                    // sent.
                    if (isConnecting()) {
                        Analytics.reportEvent("start_v2ray_success", "", false)
                        GlobalScope.launch(Dispatchers.IO) {
                            PingTester.httpSpeedTestAction()
                        }
                    }
                    val ctx: Context = AcceleratorApplication.getApplicationLike()
                    try {
                        val serviceIntent = Intent()
                        serviceIntent.action = "com.belvetec.ang.action.service"
                        serviceIntent.setPackage(ctx.applicationContext.packageName)
                        serviceIntent.putExtra("key", 43)
                        serviceIntent.putExtra("content", "")
                        ctx.sendBroadcast(serviceIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Also reached when this object posts key 32 to itself from connectVpnFail or
                // reportAutoServerStep. Every failure path therefore shows the toast and ends in
                // state 5.
                32 -> {
                    val ctx: Context = AcceleratorApplication.getApplicationLike()
                    ToastMaker.makeText(ctx, ctx.resources.getText(R.string.connect_fail), Toast.LENGTH_SHORT).toast.show()
                    Analytics.updateConnectResult(false)
                    connectState.value = 5
                    setConnectState(5)
                    val app: AcceleratorApplication = AcceleratorApplication.getApplicationLike()
                    AngUtils.handleConnectFailure(app)
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_STATE_START_FAILURE")
                }

                // Only logged. The state is left for key 47 (destroy), which sets it to 0.
                41 -> {
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_STATE_STOP_SUCCESS")
                }

                45 -> {
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_STATE_ing")
                    setConnectState(1)
                }

                46 -> {
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_CONNECT_STOP_ING")
                    setConnectState(4)
                }

                47 -> {
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_SERVICE_DESTROY")
                    setConnectState(0)
                    V2RayServiceManager.showNotification(context, true)
                }

                // Without a bundle, nothing is recorded.
                51 -> {
                    val bundle = intent?.getBundleExtra("bundle")
                    if (bundle != null) {
                        val error = bundle.getString("error")
                        val stack = bundle.getString("stack")
                        FirebaseCrashlytics.getInstance().setCustomKey("error", error ?: "")
                        // A missing error or stack prints as "null" in the message, because of
                        // string templating. The custom key uses "" instead.
                        FirebaseCrashlytics.getInstance().recordException(Throwable("$error\n$stack"))
                    }
                }

                52 -> {
                    val bundle2 = intent?.getBundleExtra("bundle")
                    if (bundle2 != null) {
                        reportVpnStep(
                            bundle2.getString("step") ?: "",
                            bundle2.getString("failMessage") ?: ""
                        )
                    }
                }

                54 -> {
                    val bundle3 = intent?.getBundleExtra("bundle")
                    if (bundle3 != null) {
                        StatFacade.reportJson(
                            "useridtoken_error", JSONObject().apply {
                                put("error", bundle3.getString("error") ?: "")
                            })
                    }
                }

                57 -> {
                    val bundle4 = intent?.getBundleExtra("bundle")
                    if (bundle4 != null) {
                        val error = bundle4.getString("error") ?: ""
                        val step = bundle4.getString("step") ?: ""
                        StatFacade.reportJson("proxy_server_dial_error", JSONObject().apply {
                            put("step", step)
                            put("error", error)
                        })
                    }
                }

                55 -> {
                    val changed: Boolean? = trafficFlag.value
                    (LogHolder.current.p as LogSink).w(logger.tag, "MSG_TRAFFIC_CHANGED changed=%s", changed)
                    // Starts from false and is written only here, so it alternates false, true,
                    // false on each message.
                    trafficFlag.value = !changed!!
                }

                // Sets the service state to connecting (1) while connectState takes 2, marking the
                // restart apart from a first connect.
                56 -> {
                    (LogHolder.current.p as LogSink).w(logger.tag, "onReceive:MSG_SERVICE_RESTART")
                    connectState.value = 2
                    setConnectState(1)
                }
            }
        }

        // Hands the traffic callback to the VPN service and marks the first successful connect
        private fun postServerVpnStartSuccess() {
            // Passed to the service inside a Bundle, so the anonymous object must be Serializable
            // through TrafficCallback.
            val trafficCallback = object : TrafficCallback {
                override fun onTraffic(trafficStatBean: TrafficStat) {
                    val json = JSONObject()
                    // The session id is the one that autoSelectServer stored for the current
                    // round. It is "" when the store or the key is missing.
                    val sessionId = AppCache.serverStore.value?.decodeString("server_session_id", "") ?: ""
                    json.put("trafficOutboundsUp", trafficStatBean.up)
                    json.put("trafficOutboundsDown", trafficStatBean.down)
                    json.put("trafficOutboundsTotalUp", trafficStatBean.totalUp)
                    json.put("trafficOutboundsTotalDown", trafficStatBean.totalDown)
                    json.put("sessionId", sessionId)
                    json.put("server_address", trafficStatBean.serverAddress)
                    json.put("server_port", trafficStatBean.serverPort)
                    // Falls back to -1 when no link choice is stored.
                    json.put("select_link", AppCache.serverStore.value?.decodeInt("server_net_select", -1) ?: -1)
                    ChildProcessStatUtil.reportStatistics("trafficStatistics", json)
                }

                // When the service asks for fresh server data, this forwards the request to
                // ServerRequester.
                override fun onTrafficServerRequest() {
                    ServerRequester.request()
                }
            }
            val bundle = Bundle()
            bundle.putSerializable("traffic_stat", trafficCallback)
            val ctx: Context = AcceleratorApplication.getApplicationLike()
            try {
                val serviceIntent = Intent()
                serviceIntent.action = "com.belvetec.ang.action.service"
                serviceIntent.setPackage(ctx.applicationContext.packageName)
                // Key 53 carries the callback under "bundle" on the service's action.
                serviceIntent.putExtra("key", 53)
                serviceIntent.putExtra("content", "")
                serviceIntent.putExtra("bundle", bundle)
                ctx.sendBroadcast(serviceIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Written even if the broadcast above threw, because the exception is caught and only
            // printed.
            AppCache.configStore.value?.encode("key_first_connect_success", true)
        }
    }

    /**
     * Skips the write when the value is unchanged, so observers are not woken twice for the same
     * state. It also does nothing while the value is null. LiveData.setValue requires the main
     * thread.
     */
    fun setConnectState(value: Int) {
        if (vpnServiceState.value != null && vpnServiceState.value != value) {
            vpnServiceState.value = value
        }
    }

    /**
     * Starts one probe round over the current serverList. The round's outcome comes back through
     * PingTester.sessionCountLiveData to ttlStateObserver.
     */
    fun autoSelectServerTtl() {
        logger.print(
            "autoSelectServerTtlStep:current_ttl_state=${PingTester.sessionCountLiveData.value}"
        )
        notifyConnecting()
        connectState.value = 1
        // Set to 1 before the observer is added. observeForever delivers the current value at
        // once, so a 2 left from the last round cannot trigger an immediate pick.
        PingTester.sessionCountLiveData.value = 1
        val localServerList = serverList
        // Cleared before any probe starts, so results from an earlier round cannot be chosen by
        // ttlStateObserver.
        PingTester.ttlResults.clear()
        PingTester.ttlResultCodes.clear()

        val serverSessionID = AppCache.serverStore.value?.decodeString("server_session_id", "") ?: ""

        // With no servers, no probes run: the state goes back to 0 and, as a failed connect,
        // the round ends at once.
        if (localServerList.isEmpty()) {
            (LogHolder.current.p as LogSink).w(PingTester.log.tag, "ttlConnectAction:list empty")
            PingTester.sessionCountLiveData.value = 0
            reportConnectStep("ttl_connect_socket_fail", GlobalScope)
        } else {
            // Each server gets one probe in its own IO coroutine.
            // All of them share this round's session id and the same list reference.
            localServerList.forEach { serverConfigBean ->
                GlobalScope.launch(Dispatchers.IO) {
                    TtlConnectAction(this, serverConfigBean, serverSessionID, localServerList).ttlConnectAction()
                }
            }
        }

        // Adding the same observer again has no effect, so repeated rounds keep one registration.
        // It is not removed here and so also sees later rounds.
        PingTester.sessionCountLiveData.observeForever(ttlStateObserver)

    }

    /**
     * Registers the receiver first, so the broadcasts sent in this flow reach mMsgReceiver.
     */
    fun autoSelectServer() {
        registerMsgReceiver()
        // Clears the list so that a stale list cannot be probed while a fresh one is loaded or
        // fetched.
        serverList.clear()
        // With no network, the state returns to idle and no session id is created.
        if (!NetUtil.checkNetworkAvailable(true)) {
            setConnectState(0)
            return
        }
        // A new UUID marks this round. The probes and traffic reports read it back from the same
        // store.
        AppCache.serverStore.value?.encode(
            "server_session_id", AngUtils.getUuid()
        )
        val lastRequestTime = AppCache.configStore.value?.decodeLong("server_list_request_time_last") ?: 0L
        val serverListIntervalTime =
            AppCache.configStore.value?.decodeLong("server_list_interval_time", 1440L) ?: 1440L
        // The interval is in minutes and defaults to 1440. For example, 1440 × 60 × 1000 gives
        // 86,400,000 ms, so a list fetched one hour ago is reused. A stored time of 0 means the
        // list was never fetched and always forces the branch below.
        val withinInterval = lastRequestTime != 0L &&
            System.currentTimeMillis() - lastRequestTime < serverListIntervalTime * 60 * 1000
        if (withinInterval) {
            (LogHolder.current.p as LogSink).w(logger.tag, "autoSelectServer:isWithInInterval")
            loadServerList()
            autoSelectServerTtl()
        } else {
            logger.print("autoSelectServer:current sRequestServerListState=${MainViewModel.dayTrafficState.value}")
            // 0 and 1 both wait on serverListStateObserver for state 2. With 2 and an empty list,
            // a new request is started first. Any other value, or null, does nothing.
            when {
                MainViewModel.dayTrafficState.value == 0 -> {
                    notifyConnecting()
                    MainViewModel.dayTrafficState.observeForever(serverListStateObserver)
                }

                MainViewModel.dayTrafficState.value == 1 -> {
                    (LogHolder.current.p as LogSink).w(logger.tag, "autoSelectServer:sRequestServerListState = ing")
                    notifyConnecting()
                    MainViewModel.dayTrafficState.observeForever(serverListStateObserver)
                }

                MainViewModel.dayTrafficState.value == 2 -> {
                    if (serverList.isEmpty()) {
                        notifyConnecting()
                        MainViewModel.dayTrafficState.value = 1
                        // The state is set to 1 before the request and the observer is added
                        // afterwards, so the immediate delivery of 1 does not start a round. Only
                        // the request's later 2 does.
                        serverApi.getServerList("")
                            .observeOn(AppSchedulers.scheduler())
                            .subscribe(ServerListSubscriber())
                        MainViewModel.dayTrafficState.observeForever(serverListStateObserver)
                    } else {
                        loadServerList()
                        autoSelectServerTtl()
                    }
                }
            }
        }
    }

    /**
     * Logs and reports the step, then takes the failure path at once by posting key 32 to
     * mMsgReceiver on the caller's thread.
     */
    fun reportAutoServerStep(step: String) {
        (LogHolder.current.p as LogSink).w(logger.tag, step)
        reportVpnStep("connect_vpn_auto_server_step:", step)
        val ctx: Context? = AcceleratorApplication.getApplicationLike()
        if (ctx != null) {
            try {
                val intent = Intent()
                intent.action = "com.belvetec.ang.action.activity"
                intent.setPackage(ctx.applicationContext.packageName)
                intent.putExtra("key", 32)
                intent.putExtra("content", "")
                ctx.sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Tells the UI that a connection attempt is in progress
    fun notifyConnecting() {
        // Key 45 reaches mMsgReceiver, which sets the state to 1, provided registerMsgReceiver has
        // already run.
        val ctx: Context? = AcceleratorApplication.getApplicationLike()
        if (ctx != null) {
            try {
                val intent = Intent()
                intent.action = "com.belvetec.ang.action.activity"
                intent.setPackage(ctx.applicationContext.packageName)
                intent.putExtra("key", 45)
                intent.putExtra("content", "")
                ctx.sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The third argument is false here, while the start-success event in the receiver passes true.
     */
    fun reportVpnStep(step: String, failMessage: String) {
        Analytics.reportEvent(
            step, failMessage, false
        )
    }

    /**
     * Switches to Main before posting key 32, so probe coroutines on IO can call it. mMsgReceiver
     * then shows the toast and sets state 5.
     */
    fun connectVpnFail(scope: CoroutineScope) {
        scope.launch(Dispatchers.Main) {
            val ctx: Context? = AcceleratorApplication.getApplicationLike()
            if (ctx != null) {
                try {
                    val intent = Intent()
                    intent.action = "com.belvetec.ang.action.activity"
                    intent.setPackage(ctx.applicationContext.packageName)
                    intent.putExtra("key", 32)
                    intent.putExtra("content", "")
                    ctx.sendBroadcast(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Used for probe failures. Each call sends one analytics event and one failure broadcast.
     */
    fun reportConnectStep(step: String, scope: CoroutineScope) {
        (LogHolder.current.p as LogSink).w(logger.tag, step)
        reportVpnStep("connect_vpn_socket_ttl_step:", step)
        connectVpnFail(scope)
    }

    /**
     * Takes the cached servers of the cached country. Probe coroutines already running keep the
     * list reference they were given.
     */
    fun loadServerList() {
        V2RayConnectHelper.serverList =
            CopyOnWriteArrayList(AppCache.ServerList.instance.getServersByName(AppCache.ServerList.instance.getServerCountry()))
    }

    fun createOrUpdateServer(
        context: Context, serverConfigBean: ServerConfigBean, fromAuto: Boolean
    ) {
        // A server picked on the list screen connects without autoSelectServer: the service's
        // messages must reach mMsgReceiver here too.
        registerMsgReceiver()
        // Marks the first probe result for this server with state 1. With no matching result,
        // nothing changes.
        PingTester.ttlResults.firstOrNull {
            it.resourceId == serverConfigBean.resourceID
        }?.state = 1
        V2RayConnectHelper.selectedResourceId = serverConfigBean.resourceID
        // Builds a CUSTOM config whose full config is parsed from the server's JSON. When app is
        // null, only the selection and the remarks are set, and nothing is stored.
        val serverConfig1 = ServerConfig.create(EConfigType.CUSTOM)
        serverConfig1.remarks = serverConfigBean.linkName
        val app = serverConfigBean.config?.app
        if (app == null) {
            logger.print("createOrUpdateServer:serverConfig==null id =${serverConfigBean.resourceID}")
        } else {
            serverConfig1.fullConfig = Gson().fromJson(app.config, V2rayConfig::class.java)

            var guid = serverConfigBean.resourceID.toString()
            if (guid.isBlank()) {
                guid = AngUtils.getUuid()
            }
            AppDataStore.serverStorage?.encode(
                guid, Gson().toJson(serverConfig1)
            )
            // ANG_CONFIGS holds a JSON array of guids. A missing or blank value starts a new list,
            // and a guid already listed is not added twice.
            val configs = (AppDataStore.defaultStore()?.decodeString("ANG_CONFIGS")
                ?.takeIf { it.isNotBlank() }?.let {
                    Gson().fromJson(
                        it,
                        Array<String>::class.java
                    ).toMutableList()
                } ?: ArrayList())
            if (!configs.contains(guid)) {
                configs.add(guid)
                AppDataStore.defaultStore()?.encode(
                    "ANG_CONFIGS", Gson().toJson(configs)
                )
            }
            // Marks this guid as the selected server, even when it was already listed.
            AppDataStore.defaultStore()?.encode("SELECTED_SERVER", guid)
            serverRawStore?.encode(
                guid, app.config
            )

            // An empty v2rayConfig gives a default bean, so the four settings below are always
            // written from some bean.
            val v2rayConfig = app.v2rayConfig
            val vpnConfigBean: V2rayConfigBean = if (v2rayConfig.isNotEmpty()) {
                Gson().fromJson(
                    v2rayConfig,
                    V2rayConfigBean::class.java
                )
            } else V2rayConfigBean()
            settingStore?.encode(
                "pref_local_dns_enabled",
                vpnConfigBean.enableLocalDns
            )
            settingStore?.encode(
                "pref_routing_mode",
                vpnConfigBean.routingMode
            )
            settingStore?.encode(
                "pref_forward_ipv6",
                vpnConfigBean.forwardIpv6
            )
            settingStore?.encode(
                "pref_dns_server",
                vpnConfigBean.vpnDnsServer
            )
        }

        // Runs whether or not the config was stored. fromAuto tells PingTester whether the pick
        // came from ttlStateObserver (true).
        GlobalScope.launch(Dispatchers.IO) {
            PingTester.socketTtlAction(fromAuto, context)
        }
    }

    /**
     * Removes itself before loading, so a later 2 from another list request does not start a
     * second round.
     */
    private var serverListStateObserver: Observer<Int> =
        Observer { requestServerListState: Int? ->
            if (requestServerListState == 2) {
                MainViewModel.dayTrafficState.removeObserver(serverListStateObserver)
                loadServerList()
                autoSelectServerTtl()
            }
        }
    /**
     * On state 2, it takes the first result with state 2 in ttlResults order and maps it back to
     * serverList by resourceId. For example, with results [A:1, B:2, C:2], B is connected.
     */
    private val ttlStateObserver: Observer<Int> =
        Observer { ttlState: Int? ->
            logger.print(
                "ttlStateObserver:current ttl_state=$ttlState"
            )
            if (ttlState == 2) {
                val bestServer = PingTester.ttlResults.firstOrNull { it.state == 2 }
                    ?.let { result -> serverList.find { it.resourceID == result.resourceId } }
                if (bestServer != null) {
                    createOrUpdateServer(
                        AcceleratorApplication.getApplicationLike(),
                        bestServer,
                        true
                    )
                } else {
                    // No result with state 2, or one whose server is no longer in serverList, ends
                    // the round as a failed connect.
                    reportConnectStep("ttl_connect_socket_fail", GlobalScope)
                }
            }
        }

    // The names other callers use for the members above.

    val instance: V2RayConnectHelper
        get() = this

    /**
     * Aliases that forward to the checks and entry points above.
     */
    fun isStarted(): Boolean = isConnected()

    fun isConnectFailed(): Boolean = isConnectFail()

    fun isStopping(): Boolean = isDisconnecting()

    fun chooseServerConnect() = autoSelectServer()

    /**
     * Returns mMsgReceiver itself, so registration is shared with registerMsgReceiver and tracked
     * by chooseServerReceiverRegistered.
     */
    val chooseServerReceiver: BroadcastReceiver
        get() = mMsgReceiver

    /** Whether mMsgReceiver is registered on the application for the service's messages. */
    var chooseServerReceiverRegistered = false

    /** Registers mMsgReceiver for "com.belvetec.ang.action.activity" once, on the application. */
    fun registerMsgReceiver() {
        // The flag is set before registering. If registerReceiver throws, later calls will not try
        // again.
        if (chooseServerReceiverRegistered) return
        chooseServerReceiverRegistered = true
        val filter = IntentFilter("com.belvetec.ang.action.activity")
        val app = AcceleratorApplication.getInstance()
        // From API 33 the receiver is registered as not exported, so it takes only broadcasts sent
        // from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(mMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            app.registerReceiver(mMsgReceiver, filter)
        }
    }

    fun stateObserver(): StateObserver = StateObserver

    /**
     * Follows a running connection for a main screen: the service keeps reaching mMsgReceiver, and
     * each traffic change (trafficFlag) refreshes the screen (VpnNativeState's flow observer).
     */
    object StateObserver {
        /**
         * registerMsgReceiver does nothing after its first call, so a recreated activity can
         * attach again without a second registration.
         */
        fun attach(activity: MainActivity) {
            registerMsgReceiver()
            VpnNativeState.flowObserver().attach(activity)
        }
    }
}
