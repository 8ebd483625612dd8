package co.zalderia.app.repository.entities

/**
 * One auto-select probe result: the server's resource id and its ttl in ms (9999 = no answer).
 * state is 2 for a server that answered, which the connect step may take (it then sets 1), and 0
 * for one that did not.
 */
data class TtlConnectBean(val resourceId: Int, val ttl: Int) {
    var state: Int = if (ttl != 9999) 2 else 0
}
