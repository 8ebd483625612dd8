/*
 * Runs reachability and latency probes for proxy servers and reports their outcomes. testHttpTtl
 * times an HTTP request through OkHttp, with DNS bound to the server. testSsTtl times a request
 * through the Speeder library using the server's V2Ray config. Both return 9999 when no latency
 * was measured, and reportPingSummary turns a list of such values into a success rate.
 * socketTtlAction gates the VPN start on a plain TCP connect, and httpSpeedTestAction fans
 * SpeedTestAction out over every cached server; probe timeouts come from the ApiService remote
 * config, with fixed fallbacks when it is missing.
 */
package app.nettest

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.net.ApiService
import app.probe.ServerBinding
import app.report.StatFacade
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.main.MainViewModel
import co.zalderia.app.net.HttpClientFactory
import co.zalderia.app.net.HttpClientManager
import co.zalderia.app.repository.entities.HttpPingResult
import co.zalderia.app.repository.entities.ServerConfigBean
import co.zalderia.app.repository.entities.SsTtlResult
import co.zalderia.app.repository.entities.TtlConnectBean
import co.zalderia.app.v2ray.V2RayConnectHelper
import com.alibaba.fastjson.JSONObject
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.belvetec.ang.dto.EConfigType
import com.belvetec.ang.dto.ServerConfig
import com.belvetec.ang.dto.V2rayConfig
import com.belvetec.ang.service.V2RayServiceManager
import analytics.Analytics
import app.core.AppDataStore
import logging.Logger2
import speeder.ServerInfo
import speeder.SpeedTestConfig
import speeder.Speeder
import speeder.UserInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.net.InetSocketAddress
import java.net.Socket
import java.net.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sockets.ProbeSockets

object PingTester {
    val log = Logger2.create(PingTester::class.java.name)

    /**
     * Progress flag for httpSpeedTestAction. It starts at 0 and is set to 1 when a run begins.
     */
    val pingCountLiveData: MutableLiveData<Int> by lazy{
        MutableLiveData(0)
    }
    val sessionCountLiveData: MutableLiveData<Int> by lazy{
        MutableLiveData(0)
    }

    /**
     * Looked up once from the application's component on first use, so
     * AcceleratorApplication.instance must be set by then.
     */
    private val configServiceProvider: ApiService?
            by lazy {
        AcceleratorApplication.instance!!.appComponent.i(ApiService::class.java)
    }

    fun getConfigService(): ApiService? {
        return configServiceProvider
    }

    /**
     * CopyOnWriteArrayList lets probe coroutines add entries while readers iterate over a
     * snapshot.
     */
    val ttlResults = CopyOnWriteArrayList<TtlConnectBean>()
    var ttlResultCodes = CopyOnWriteArrayList<Int>()

    /**
     * Reports one summary event for a batch of ping results, where 9999 marks a failure and any
     * other value a success.
     */
    fun reportPingSummary(
        list: List<Int>,
        isHttpsRequestResult: Boolean = false,
        sessionId: String = "",
        isPing: Boolean = false
    ) {

        //特殊pingTime值9999计算为失败请求
        var sCount = 0
        var fCount = 0
        list.forEach {
            if (it == 9999) fCount++ else sCount++
        }
        // Example: [120, 9999, 80, 9999] gives sCount 2, fCount 2 and ttlPer 0.5. An empty list
        // gives 0f/0f, so ttlPer is NaN.
        val ttlPer = sCount.toFloat() / list.size.toFloat()
        log.info("reportTtlResultPer list size${list.size} sCount=$sCount fCount=$fCount ttlPer=$ttlPer")

        val jo = JSONObject().apply {
            put("ping_node_count", list.size)
            put("ping_success_count", sCount)
            put("ping_fail_count", fCount)
            put("ping_success_per", ttlPer)
            put("sessionId", sessionId)
        }

        // isPing takes precedence over isHttpsRequestResult when both are true.
        val action =
            if (isPing) "udp_ping_analyse" else if (isHttpsRequestResult) "test_http_ping_analyse" else "http_ping_analyse"

        StatFacade.reportJson(action, jo)

    }

    /**
     * Points the builder at the local HTTP inbound of the selected server's stored V2Ray config.
     * It returns whether that worked, plus a message describing the outcome or the first missing
     * piece.
     */
    fun configureProxy(builder: OkHttpClient.Builder): Pair<Boolean, String> {
        val serverConfig: ServerConfigBean? = V2RayConnectHelper.getSelectedServer()
        if (serverConfig == null)
            return Pair(false, "serverConfig = null")
        else {
            val v2rayServerConfigBean = AppDataStore.getServerConfig(serverConfig.resourceID.toString())
            if (v2rayServerConfigBean == null) {
                return Pair(false, "v2rayServerConfigBean = null")
            } else {
                val fullConfig = v2rayServerConfigBean.fullConfig
                if (fullConfig == null) {
                    return Pair(false, "v2rayServerConfigBean.fullConfig = null")
                } else {
                    // The first inbound with protocol http decides the result. A return inside the
                    // inline forEach leaves configureProxy itself, so later inbounds are never
                    // examined.
                    fullConfig.inbounds.forEach{
                        if("http" == it.protocol) {
                            val httpConfigInbound = it
                            val listener = httpConfigInbound.listen ?: ""
                            val port = httpConfigInbound.port
                            // Only an empty listener or a negative port is rejected; port 0 passes
                            // this check.
                            if (listener.isEmpty() || port < 0) {
                                return Pair(false, "proxy listener error :$listener:$port")
                            } else {
                                builder.proxy(
                                    Proxy(
                                        Proxy.Type.HTTP,
                                        InetSocketAddress(
                                            listener,
                                            port
                                        )
                                    )
                                )
                                return Pair(true, "proxy:$listener:$port")
                            }
                        }
                    }
                    return Pair(false, "inbound not http protocol")
                }
            }
        }

    }

    /**
     * Builds a single-attempt client. DNS answers come from ServerBinding for this config, and
     * redirects are not followed, so a 3xx is itself the measured response. Connection retries are
     * off, so one failure is final.
     */
    private fun buildHttpClient(config: ServerConfigBean): OkHttpClient {
        val builder = OkHttpClient.Builder().apply {
            dns(ServerBinding(config))
            connectionSpecs(HttpClientFactory.CONNECTION_SPECS)
            followRedirects(false)
            followSslRedirects(false)
            // Remote config values are taken as milliseconds. The defaults are 3000 for connect,
            // 2000 for read and 2000 for write.
            connectTimeout(
                getConfigService()?.config()?.result?.httpTtlTimeout?.timeoutConnect
                    ?: 3000L, TimeUnit.MILLISECONDS
            )
            readTimeout(
                getConfigService()?.config()?.result?.httpTtlTimeout?.timeoutRead
                    ?: 2000L, TimeUnit.MILLISECONDS
            )
            writeTimeout(
                getConfigService()?.config()?.result?.httpTtlTimeout?.timeoutWrite
                    ?: 2000L, TimeUnit.MILLISECONDS
            )
            retryOnConnectionFailure(false)
        }
        return builder.build()
    }

    /**
     * Reused across calls for configs with no checkDomainIP. It keeps the ServerBinding of the
     * config it was first built for.
     */
    @Volatile
    private var speedTestClient: OkHttpClient? = null


    /**
     * Returns 9999 unless the status is 200 to 399, in which case it returns the response's
     * receivedResponseAtMillis minus sentRequestAtMillis.
     */
    fun testHttpTtl(config: ServerConfigBean, isHttpsRequest: Boolean, sessionId: String): Int {
        var start = 9999
        var response: Response? = null
        var errorMsg: String?= null

        try {
            val requestBuilder = Request.Builder()
            HttpClientManager.prepareRequest(requestBuilder)
            requestBuilder.url(config.checkUrl)
            val req = requestBuilder.build()
            // A non-empty checkDomainIP gets a fresh client bound to this config. A null or empty
            // one reuses speedTestClient, building and caching it on first use.
            val client = (config.checkDomainIP?.let {
                if (it.isNotEmpty()) {
                    buildHttpClient(config)
                } else
                    speedTestClient ?: buildHttpClient(config).apply {
                        speedTestClient = this
                    }
            } ?: speedTestClient ?: buildHttpClient(config).apply {
                speedTestClient = this
            })

            response = FirebasePerfOkHttpClient.execute(client.newCall(req))
            if (response != null && response.code() in 200..399) {
                // The latency is OkHttp's send-to-receive span, not wall time around execute.
                // Connection setup and DNS before the request is sent are therefore excluded.
                start = (response.receivedResponseAtMillis() - response.sentRequestAtMillis()).toInt()
                errorMsg = ""
            }else errorMsg = response!!.toString()
            log.info("httpTtl:okhttp url=${config.checkUrl};ttl=$start")

        } catch (e: Exception) {
            // 打印完整的异常信息
            log.error("httpTtl:error ${config.resourceID} ${Log.getStackTraceString(e)}")
            // Any exception leaves start at 9999 and records the exception text as errorMsg.
            errorMsg= e.toString()
        } finally {
            // Closing in finally releases the response whether or not the status was in range. The
            // code is still read afterward for the report.
            response?.close()
        }
        val domainIp = config.checkDomainIP?.let {
            if (it.isNotEmpty()) it else null
        } ?: ""
        val provider = config.resourceProvider ?: ""
        // The reported URL is checkUrl with checkDomainIP appended when that is non-empty. A call
        // that threw before any response reports code 0.
        Analytics.trackPingResult(
            HttpPingResult(
                config.checkUrl + domainIp,
                response?.code() ?: 0,
                start,
                config.resourceServeAreaID,
                provider,
                sessionId,
                config.resourceID
            ), errorMsg, false, isHttpsRequest
        )
        return start
    }

    /**
     * Times one request through the Speeder library, using proxy parameters parsed from the
     * server's V2Ray JSON. It reports the outcome and returns the elapsed milliseconds, or 9999.
     */
    fun testSsTtl(config: ServerConfigBean, isHttpsRequest: Boolean, sessionId: String): Int {
        // Wall time starts here, so config parsing and the whole Speeder run count toward the ttl.
        val start = System.currentTimeMillis()
        val sc = ServerConfig.create(EConfigType.CUSTOM)
        sc.fullConfig = Gson().fromJson(config.config?.app?.config, V2rayConfig::class.java)
        val outbounds = sc.getV2rayPointDomainAndPort()
        val password = sc.password
        val method = sc.method
        val tlsServerName = sc.tlsServerName
        val checkUrl = config.checkUrl
        val serverInfo = ServerInfo(
            method,
            password,
            outbounds,
            tlsServerName
        )
        val userInfo = UserInfo(
            UserInfoUtil.currentUserId(),
            UserInfoUtil.currentToken()
        )

        // Missing remote values default to 0f, and any 0f makes speedTestConfig null for the
        // Speeder call.
        val timeoutConnect =
            getConfigService()?.config()?.result?.ssTtlTimeout?.timeoutConnect ?: 0f
        val timeoutWrite =
            getConfigService()?.config()?.result?.ssTtlTimeout?.timeoutWrite ?: 0f
        val timeoutRead =
            getConfigService()?.config()?.result?.ssTtlTimeout?.timeoutRead ?: 0f
        log.info("createSsTtlConfig $timeoutConnect $timeoutWrite $timeoutRead")
        // 任一超时为0时不传测速配置
        val speedTestConfig = if (timeoutConnect == 0f || timeoutWrite == 0f || timeoutRead == 0f) null
        else SpeedTestConfig(timeoutConnect, timeoutWrite, timeoutRead)
        val speedTestResult =
            Speeder.runTestSpeed(
                checkUrl,
                serverInfo,
                userInfo,
                speedTestConfig
            )

        //未成功默认9999
        var ttl = 9999
        var errorMsg: String? = ""
        var exception: String? = ""
        var url: String? = ""
        var resultCode = 0
        // On error, ttl stays 9999, but the status and first line are still recorded if a response
        // came back. On success without a response, ttl also stays 9999 and resultCode stays 0.
        if (speedTestResult.getErr() != null) { //请求出错
            errorMsg = speedTestResult.getErr().message
            exception = speedTestResult.getErr().cause?.message ?: ""
            if (speedTestResult.getResp() != null) {
                url = speedTestResult.getResp().firstLine
                resultCode = speedTestResult.getResp().statusCode.toInt()
            }
        } else {  //请求成功
            if (speedTestResult.getResp() != null) {
                log.info("ssTTl success a:$outbounds")
                ttl = (System.currentTimeMillis() - start).toInt()
                url = speedTestResult.getResp().firstLine
                resultCode = speedTestResult.getResp().statusCode.toInt()
            }
        }
        //解析获取到结果
        val provider = config.resourceProvider ?: ""
        val ssTtlResult = SsTtlResult(config.checkUrl, resultCode, ttl, url, outbounds,
            errorMsg, exception, config.resourceServeAreaID, provider, sessionId)
        // The key separates test runs (isHttpsRequest) from normal ones. The value is the result
        // serialized to JSON by Gson.
        StatFacade.reportKeyValue(
            if (isHttpsRequest) "test_ss_ttl_result" else "ss_ttl_result",
            Gson().toJson(ssTtlResult)
        )
        return ttl
    }



    /**
     * The step after a server is stored (V2RayConnectHelper.createOrUpdateServer): the selected
     * server must take a TCP connection within the connect timeout, then the VPN service starts on
     * it. Otherwise the connect fails (step "connect_vpn_socket_ttl_step:"). While it is open the
     * socket is listed in sockets.ProbeSockets, so clearing the main screen can close it.
     */
    fun socketTtlAction(fromAuto: Boolean, context: Context) {
        // An empty address or a non-positive port reports a connect step and returns without
        // starting the VPN.
        val (address, port) = V2RayConnectHelper.getServerAddressAndPort()
        if (address.isEmpty() || port <= 0) {
            V2RayConnectHelper.reportConnectStep("server_address_empty fromAuto=$fromAuto", GlobalScope)
            return
        }
        // Reuses the HTTP connect timeout in milliseconds, default 3000, narrowed to Int for
        // Socket.connect.
        val timeout = getConfigService()?.config()?.result?.httpTtlTimeout?.timeoutConnect ?: 3000L
        val socket = Socket()
        // The socket is registered under ProbeSockets.sLock before connecting, so another thread
        // can close it mid-connect. The finally block unregisters and closes it on both success
        // and failure, including the early return in catch.
        synchronized(ProbeSockets.sLock) { ProbeSockets.sSockets.add(socket) }
        val start = System.currentTimeMillis()
        try {
            socket.connect(InetSocketAddress(address, port), timeout.toInt())
            log.info("socketTtlAction:$address:$port ttl=${System.currentTimeMillis() - start} fromAuto=$fromAuto")
        } catch (e: Exception) {
            V2RayConnectHelper.reportConnectStep("socket_connect_fail fromAuto=$fromAuto $e", GlobalScope)
            return
        } finally {
            synchronized(ProbeSockets.sLock) { ProbeSockets.sSockets.remove(socket) }
            socket.close()
        }
        // Reached only after a successful connect, with the probe socket already closed.
        V2RayServiceManager.startV2Ray(context)
    }

    /**
     * Probes every server of the cached list for the server list screen: each group's
     * (displayName) first answering ttl goes to MainViewModel.idCache, and pingCountLiveData goes
     * 1 -> 2 -> 0 once every group has one (SpeedTestAction).
     */
    fun httpSpeedTestAction() {
        // Only nodes with at least one link are probed. With none, nothing changes, not even
        // pingCountLiveData.
        val nodes = AppCache.ServerList.instance.getNetServers().filter { !it.linkInfoList.isNullOrEmpty() }
        if (nodes.isEmpty()) return
        GlobalScope.launch(Dispatchers.Main) {
            // Clearing idCache and setting the flag happen on Main before any IO child starts. The
            // children run inside this scope, one per server of every node, and each gets the full
            // node list.
            MainViewModel.idCache.clear()
            pingCountLiveData.value = 1
            nodes.forEach { node ->
                node.linkInfoList!!.forEach { server ->
                    launch(Dispatchers.IO) { SpeedTestAction(this, server, node, nodes).testSpeedAction() }
                }
            }
        }
    }
}
