/*
 * Measures a latency value for one server node and records it in the shared MainViewModel.idCache,
 * keyed by displayName. The SS test runs when protocolType is 1 and the HTTP test runs otherwise.
 * The test runs on whatever thread calls testSpeedAction, and only the cache update is launched on
 * the main dispatcher. Once every distinct displayName has a value while pingCountLiveData is 1,
 * the counter is pulsed to 2 and back to 0.
 */
package app.nettest

import co.zalderia.app.main.MainViewModel
import co.zalderia.app.repository.entities.ServerConfigBean
import co.zalderia.app.repository.entities.http.NetServerListBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeedTestAction(
    private val scope: CoroutineScope,
    private val serverConfig: ServerConfigBean,
    private val entry: NetServerListBean.Entry.ServerNode,
    private val entries: List<NetServerListBean.Entry.ServerNode>,
) {
    fun testSpeedAction() {
        val ttl = if (serverConfig.protocolType == 1) {
            PingTester.testSsTtl(serverConfig, false, "")
        } else {
            PingTester.testHttpTtl(serverConfig, false, "")
        }
        PingTester.log.print("ttlAction:$ttl")
        // Every idCache write and LiveData update happens on the main dispatcher, so concurrent
        // actions update the shared cache one at a time.
        scope.launch(Dispatchers.Main) {
            val idCache = MainViewModel.idCache
            // Only a missing entry or one still holding 0 or 9999 takes the new result
            if (!idCache.containsKey(entry.displayName) || idCache[entry.displayName] == 0 || idCache[entry.displayName] == 9999) {
                idCache[entry.displayName] = ttl
                MainViewModel.emptyStringState.value.value = entry.displayName
                // idCache keys are unique, so entries that share a displayName count once.
                if (PingTester.pingCountLiveData.value == 1 && idCache.size == entries.distinctBy { it.displayName }.size) {
                    // Observers first see 2 as a completion signal, then the counter is reset to 0
                    // for the next round.
                    PingTester.pingCountLiveData.value = 2
                    PingTester.pingCountLiveData.value = 0
                }
            }
        }
    }
}
