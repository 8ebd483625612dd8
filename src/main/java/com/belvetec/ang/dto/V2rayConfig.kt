package com.belvetec.ang.dto

/**
 * A V2Ray JSON config as the server list hands it out (ServerConfigBean.config.app.config), read
 * with Gson: the inbounds the core listens on and the outbounds traffic leaves through.
 */
class V2rayConfig {
    var inbounds: List<InboundBean> = ArrayList()
    var outbounds: List<OutboundBean> = ArrayList()

    class InboundBean {
        var tag: String? = null
        var protocol: String = ""
        var listen: String? = null
        var port: Int = 0
    }

    class OutboundBean {
        var tag: String? = null
        var protocol: String = ""
        var settings: OutSettingsBean? = null
        var streamSettings: StreamSettingsBean? = null

        /** The remote server: the first vnext (vmess/vless) or servers (shadowsocks/trojan) entry. */
        val serverAddress: String?
            get() = settings?.vnext?.firstOrNull()?.address ?: settings?.servers?.firstOrNull()?.address

        val serverPort: Int?
            get() = settings?.vnext?.firstOrNull()?.port ?: settings?.servers?.firstOrNull()?.port
    }

    class OutSettingsBean {
        var vnext: List<VnextBean>? = null
        var servers: List<ServersBean>? = null
    }

    class VnextBean {
        var address: String = ""
        var port: Int = 0
    }

    class ServersBean {
        var address: String = ""
        var port: Int = 0
        var method: String? = null
        var password: String? = null
    }

    class StreamSettingsBean {
        var security: String? = null
        var tlsSettings: TlsSettingsBean? = null
    }

    class TlsSettingsBean {
        var serverName: String? = null
    }
}
