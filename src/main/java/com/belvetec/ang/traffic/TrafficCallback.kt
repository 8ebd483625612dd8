/*
 * Callback for a server-request signal and for TrafficStat updates; Serializable.
 */
package com.belvetec.ang.traffic

import java.io.Serializable
import traffic.TrafficStat

interface TrafficCallback: Serializable {

    fun onTrafficServerRequest()

    fun onTraffic(stat: TrafficStat)

}
