/*
 * Holds one update's uplink and downlink counts, the running totals, and the current server
 * address and port for the traffic callback.
 */
package traffic

/**
 * 流量统计数据类
 */
data class TrafficStatBean(
        val trafficUpCurrent: Long = 0,
        val trafficDownCurrent: Long = 0,
        val trafficUpTotal: Long = 0,
        val trafficDownTotal: Long = 0,
        val serverAddress: String = "",
        val serverPort: Int = 0
) {
    // The names the traffic callback's readers use.
    val up: Long get() = trafficUpCurrent
    val down: Long get() = trafficDownCurrent
    val totalUp: Long get() = trafficUpTotal
    val totalDown: Long get() = trafficDownTotal
}
