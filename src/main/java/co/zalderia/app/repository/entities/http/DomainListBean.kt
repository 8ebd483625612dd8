/*
 * Response listing domains, each paired with its list of IP addresses; both lists may be null.
 */
package co.zalderia.app.repository.entities.http

class DomainListBean : Rsp() {

    var result: DomainInfoList? = null

    inner class DomainInfoList {
        var domainInfoList: List<Entry>? = null

        inner class Entry {
            var domain: String = ""
            var ipList: List<String>? = null
        }
    }
}
