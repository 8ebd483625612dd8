/*
 * Mutable holder for one server entry and its configs. Config and ConfigDetail are inner classes,
 * so each instance needs an enclosing ServerConfigBean or Config and cannot be created alone.
 */
package co.zalderia.app.repository.entities

class ServerConfigBean {
    var resourceID = 0
    var resourceServeAreaID = 0
    var protocolType: Int = 0
    var select = false
    var linkName = ""
    var pingUrl = ""
    var speed = 9999
    var resourceProvider: String? = ""
    var checkUrl = ""
    var checkDomainIP: String? = ""
    var linkCountryCode = ""
    var config: Config? = null

    inner class Config {
        var global: ConfigDetail? = null

        var app: ConfigDetail? = null

        inner class ConfigDetail {
            var v2rayConfig = ""

            var config = ""
        }
    }
}
