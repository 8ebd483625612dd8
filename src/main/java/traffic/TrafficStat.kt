package traffic

/** One tick's traffic numbers, under the name the traffic callback uses. */
typealias TrafficStat = TrafficStatBean
