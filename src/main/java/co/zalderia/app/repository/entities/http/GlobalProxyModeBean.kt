/*
 * Response whose result holds a single proxy-mode flag, which defaults to 1.
 */
package co.zalderia.app.repository.entities.http

class GlobalProxyModeBean : Rsp() {

    var result: Result? = null

    inner class Result {

        var flag: Int = 1
    }
}
