/*
 * Maps any pipeline value to whether the update needs downloading.
 */
package app.update

class Md5Check(val owner: UpgradeDownloader, val upgradeContext: UpdateState) : (String) -> Boolean {

    override fun invoke(value: String): Boolean {
        return owner.needsDownload(upgradeContext)
    }
}
