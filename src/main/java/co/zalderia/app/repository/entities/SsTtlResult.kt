package co.zalderia.app.repository.entities

/**
 * One proxy-protocol probe of a server (reported as JSON, event "ss_ttl_result"): the check URL,
 * the HTTP status and first response line, the ttl in ms (9999 = failed), the server address and
 * the error, if any.
 */
data class SsTtlResult(
    val checkUrl: String,
    val resultCode: Int,
    val ttl: Int,
    val firstLine: String?,
    val outbounds: String,
    val errorMsg: String?,
    val exception: String?,
    val resourceServeAreaID: Int,
    val provider: String,
    val sessionId: String,
)
