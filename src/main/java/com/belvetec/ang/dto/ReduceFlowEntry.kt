package com.belvetec.ang.dto

/**
 * The daily traffic quota ("traffic_day_entry", also the server's ReduceFlowBean result), in
 * bytes: the day's allowance, what is left, the reminder threshold, the counting interval in
 * seconds and the bytes used per tick (time in ms -> bytes).
 */
class ReduceFlowEntry {
    var canUseFlow: Long = 0
    var lastFlow: Long = 0
    var remindFlow: Long = 0
    var intervalTimeSeconds: Long = 0
    var localUseFlow: MutableMap<Long, Long> = HashMap()
}
