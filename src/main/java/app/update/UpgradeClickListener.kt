package app.update

import android.view.View
import co.zalderia.app.AcceleratorApplication

/**
 * The new-version panel's buttons: 0 update (starts the download), 2 cancel (closes the panel);
 * on a forced update the cancel button exits the app instead.
 */
class UpgradeClickListener(
    private val dialog: AbstractUpdateDialog,
    private val state: UpdateState,
    private val action: Int
) : View.OnClickListener {

    constructor(state: UpdateState, dialog: AbstractUpdateDialog) : this(dialog, state, 1)

    override fun onClick(v: View?) {
        when (action) {
            0 -> dialog.args.view.downloadListener?.startCheckDownload(state)
            1 -> AcceleratorApplication.instance.exitApp()
            else -> dialog.hide(state)
        }
    }
}
