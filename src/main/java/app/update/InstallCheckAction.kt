package app.update

import npdcc0.DtcLoader
import npdcc0.hidden.Hidden0

class InstallCheckAction(val upgradeContext: UpdateState, val owner: UpgradeDownloader) : (Any?) -> Any? {

    external override fun invoke(p1: Any?): Any?

    companion object {
        init {
            // invoke is implemented in native code registered here
            DtcLoader.registerNativesForClass(8, InstallCheckAction::class.java)
            Hidden0.special_clinit_8_20(InstallCheckAction::class.java)
        }
    }
}
