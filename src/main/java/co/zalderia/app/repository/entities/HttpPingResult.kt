/*
 * Holds one HTTP ping outcome. Only resourceServeAreaID and resourceId lack defaults, so callers
 * must supply them.
 */
package co.zalderia.app.repository.entities

data class HttpPingResult(
    val pingUrl: String = "",
    val resp: Int = 0,
    val ttl: Int = 0,
    val resourceServeAreaID: Int,
    val resourceProvider: String = "",
    val sessionId: String = "",
    val resourceId: Int,
    val address: String = ""
)
