package app.probe

import co.zalderia.app.repository.entities.ServerConfigBean
import okhttp3.Dns
import java.net.InetAddress

/**
 * DNS of a server's probe client: the check host resolves to the server's checkDomainIP, so the
 * probe reaches that server whatever the host name resolves to elsewhere. Without one the system
 * DNS answers.
 */
class ServerBinding(private val config: ServerConfigBean) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val ip = config.checkDomainIP
        return if (ip.isNullOrEmpty()) Dns.SYSTEM.lookup(hostname) else listOf(InetAddress.getByName(ip))
    }
}
