/*
 * Holds a parsed ad-config response: a result with an interval value and a list of ads, each
 * carrying an image, a URL and a package list.
 */
package co.zalderia.app.repository.entities.http

class AdConfigBean : Rsp() {

    var result: Result? = null

    inner class Result {
        var intervalTime: Int = 0
        var ad: List<AdBean>? = null

        inner class AdBean {
            var image: String = ""
            var url: String = ""
            var pkgList: List<String>? = null
        }
    }
}
