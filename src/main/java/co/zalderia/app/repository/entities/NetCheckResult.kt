/*
 * Holds a server IP, port and ttl, each defaulting to empty or zero.
 */
package co.zalderia.app.repository.entities

data class NetCheckResult(
    val serverIp: String = "",
    val serverPort: Int = 0,
    val ttl: Int = 0
)
