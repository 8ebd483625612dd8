/*
 * Response bean whose result carries a plain list of app-info strings, or null when absent.
 */
package co.zalderia.app.repository.entities.http

class AppInfoListBean : Rsp() {

    var result: Result? = null

    inner class Result {
        var appInfoList: List<String>? = null
    }
}
