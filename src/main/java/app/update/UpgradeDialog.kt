/*
 * Offers an available update, with the confirm button handled by UpgradeClickListener code 0. For
 * a forced update the cancel button becomes an exit button; otherwise it is a cancel button with
 * code 2.
 */
package app.update

import android.app.Activity
import android.view.ViewGroup
import app.nettest.ResourceUtil
import co.zalderia.app.R

class UpgradeDialog(activity: Activity, container: ViewGroup, args: DialogArgs):
    AbstractUpdateDialog(activity, container, args) {

    override fun onShow(state: UpdateState) {
        super.onShow(state)

        val info = state.versionInfo()

        titleView.text = ResourceUtil.getString(R.string.check_update)
        descView.text = state.describe(info)
        confirmButton.text = ResourceUtil.getString(R.string.update)
        confirmButton.setOnClickListener(UpgradeClickListener(this, state, 0))
        if (state.isForceUpdate) {
            cancelButton.text = ResourceUtil.getString(R.string.app_exit)
            // The forced branch uses the other UpgradeClickListener constructor, which takes the
            // state first and no code.
            cancelButton.setOnClickListener(UpgradeClickListener(state, this))
        } else {
            cancelButton.text = ResourceUtil.getString(R.string.cancel)
            cancelButton.setOnClickListener(UpgradeClickListener(this, state, 2))
        }

    }

}
