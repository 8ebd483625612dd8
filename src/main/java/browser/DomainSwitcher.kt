package browser

import app.net.DomainManager
import co.zalderia.app.repository.entities.ApiDomain

/**
 * A web page given as a path (initialUrl without "http") is loaded from the API domains in turn:
 * index is the domain in use; after a time-out, a failed host lookup or an SSL error the page goes
 * on with nextUrl() while hasNext().
 */
class DomainSwitcher(private val initialUrl: String) {
    var index: Int = 0

    /** The API domains (the saved list, else the API host); never empty. */
    fun domains(): List<ApiDomain> = DomainManager.getInstance().domains

    fun buildUrl(domain: ApiDomain): String =
        "https://" + domain.domain + (if (initialUrl.startsWith("/")) initialUrl else "/$initialUrl")

    fun hasNext(): Boolean = index + 1 < domains().size

    fun nextUrl(): String {
        index++
        return buildUrl(domains()[index])
    }
}
