/*
 * Response whose result is a mutable list of ServerConfigBean entries, or null when absent.
 */
package co.zalderia.app.repository.entities.http

import co.zalderia.app.repository.entities.ServerConfigBean

class ServerConfigListBean : Rsp() {

    var result: MutableList<ServerConfigBean>? = null
}
