/*
 * Mutable settings holder; routingMode is a string defaulting to "0".
 */
package com.belvetec.ang.dto

class V2rayConfigBean {
    var routingMode = "0"
    var enableLocalDns = false
    var vpnDnsServer = false
    var forwardIpv6 = false
}
