package com.belvetec.ang.dto

/**
 * One stored server (SERVER_CONFIG guid -> Gson JSON): its type, display remarks and the full V2Ray
 * config. The proxy outbound and the point (server address and port) are read from that config.
 */
class ServerConfig(var configType: EConfigType = EConfigType.CUSTOM) {
    var remarks: String = ""
    var fullConfig: V2rayConfig? = null

    /** The outbound tagged "proxy", else the first one. */
    val proxyOutbound: V2rayConfig.OutboundBean?
        get() = fullConfig?.outbounds?.let { list -> list.firstOrNull { it.tag == "proxy" } ?: list.firstOrNull() }

    val allOutboundTags: ArrayList<String>
        get() = fullConfig?.outbounds?.mapNotNullTo(ArrayList()) { it.tag } ?: ArrayList()

    val v2rayPointDomain: String
        get() = proxyOutbound?.serverAddress ?: ""

    val v2rayPointPort: Int
        get() = proxyOutbound?.serverPort ?: 0

    /** "host:port" of the server; an IPv6 address is put in brackets. */
    fun getV2rayPointDomainAndPort(): String {
        val domain = v2rayPointDomain
        return if (domain.contains(':')) "[$domain]:$v2rayPointPort" else "$domain:$v2rayPointPort"
    }

    val password: String
        get() = proxyOutbound?.settings?.servers?.firstOrNull()?.password ?: ""

    val method: String
        get() = proxyOutbound?.settings?.servers?.firstOrNull()?.method ?: ""

    val tlsServerName: String
        get() = proxyOutbound?.streamSettings?.tlsSettings?.serverName ?: ""

    companion object {
        @JvmStatic
        fun create(configType: EConfigType): ServerConfig = ServerConfig(configType)
    }
}
