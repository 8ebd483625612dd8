/*
 * Holds a parsed HTTP response about version updates: a force flag, lists of version numbers,
 * version ranges for tips, per-key update texts, and the update package address and signature.
 */
package co.zalderia.app.repository.entities.http

class VersionUpdateInfoBean : Rsp() {
    var result: VersionInfo? = null

    class VersionInfo {
        var forceUpdate: Int = 0

        var updateForce: List<Long>? = null

        var updateTip: List<TipUpdateInfo>? = null

        // 更新版本的升级提示文案
        var updateDescMap: Map<String, String>? = null

        //更新包地址
        var updateUrl: String = ""

        //更新包签名
        var updateFileSign: String = ""

        class TipUpdateInfo {
            var versionNumberHighest: Long = 0
            var versionNumberLowest: Long = 0
        }
    }
}
