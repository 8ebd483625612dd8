/*
 * Measures latency for one server under a session id and appends the result to the shared
 * PingTester.ttlResults on the main dispatcher. The SS test runs when protocolType is 1 and the
 * HTTP test runs otherwise. While sessionCountLiveData is 1, the first result other than 9999, or
 * the last result when all are 9999, pulses the counter to 2 and then 0. When the result count
 * equals the server count, the full ttl list is reported with the stored session id.
 */
package app.nettest

import co.zalderia.app.repository.entities.ServerConfigBean
import co.zalderia.app.repository.entities.TtlConnectBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logsink.LogSink as LogPrinter
import logholder.LogHolder as LogSetup
import app.settings.AppCache

class TtlConnectAction(
    private val scope: CoroutineScope,
    private val serverConfig: ServerConfigBean,
    private val sessionId: String,
    private val servers: List<ServerConfigBean>,
) {
    fun ttlConnectAction() {
        val ttl = if (serverConfig.protocolType == 1) {
            PingTester.testSsTtl(serverConfig, false, sessionId)
        } else {
            PingTester.testHttpTtl(serverConfig, false, sessionId)
        }
        PingTester.log.print("ttlConnectAction:$ttl")
        scope.launch(Dispatchers.Main) {
            val result = TtlConnectBean(serverConfig.resourceID, ttl)
            PingTester.ttlResults.add(result)
            val currentTtl = ttl
            val currentServers = servers
            if (PingTester.sessionCountLiveData.value == 1) {
                // With three servers whose first two results are 9999, nothing fires until the
                // third result makes ttlResults.size equal 3.
                if (currentTtl != 9999) {
                    (LogSetup.config.p as LogPrinter).w(PingTester.log.tag, "testSpeedAction: isConnect result")
                    PingTester.sessionCountLiveData.value = 2
                    PingTester.sessionCountLiveData.value = 0
                } else if (PingTester.ttlResults.size == currentServers.size) {
                    PingTester.sessionCountLiveData.value = 2
                    PingTester.sessionCountLiveData.value = 0
                }
            }
            // This check is independent of the session counter, so with four servers the summary
            // is sent on exactly the fourth stored result.
            if (PingTester.ttlResults.size == servers.size) {
                val ttlList = PingTester.ttlResults.map { it.ttl }
                PingTester.reportPingSummary(
                    ttlList,
                    false,
                    AppCache.serverStore.value?.decodeString("server_session_id", "") ?: "",
                )
            }
        }
    }

}
