package app.update

import co.zalderia.app.repository.entities.http.VersionUpdateInfoBean
import npdcc0.DtcLoader
import npdcc0.hidden.Hidden0

class InstallCheckAction(val upgradeContext: UpdateState, val owner: UpgradeDownloader) : (Any?) -> Any? {

    /**
     * The fetched version info picks the panel: none for 0 (no update), the new-version panel for
     * a suggested (1) or forced (2) update, whose cancel button the panel makes an exit when forced.
     */
    override fun invoke(p1: Any?): Any? {
        val info = p1 as VersionUpdateInfoBean.VersionInfo
        upgradeContext.info = info
        if (info.forceUpdate == 0) {
            owner.view.onHide(upgradeContext)
        } else {
            owner.view.upgradeDialog.show(upgradeContext)
        }
        return Unit
    }

    companion object {
        init {
            // binds nothing since invoke is written here
            DtcLoader.registerNativesForClass(8, InstallCheckAction::class.java)
            Hidden0.special_clinit_8_20(InstallCheckAction::class.java)
        }
    }
}
