/*
 * Names an API domain and its type, with a mutable state and IP list. Equality and hash use only
 * domain and type, so a set or map still finds the entry after stateType or ipList change.
 */
package co.zalderia.app.repository.entities

data class ApiDomain(val domain: String, val type: Int) {
    var stateType: Int = 1
    var ipList: List<String>? = null

    override fun toString(): String {
        // ipList is left out of the text.
        return "ApiDomain(domain='$domain', type=$type, stateType=$stateType)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiDomain) return false

        if (domain != other.domain) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = domain.hashCode()
        result = 31 * result + type
        return result
    }
}
