/*
 * Shows the state's error message with a retry button and, unless the update is forced, a cancel
 * button, both handled by ErrorClickListener with codes 0 and 1.
 */
package app.update

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.nettest.ResourceUtil
import co.zalderia.app.R

class ErrorDialog(activity: Activity, container: ViewGroup, args: DialogArgs):
    AbstractUpdateDialog(activity, container, args) {

    override fun onShow(state: UpdateState) {
        super.onShow(state)
        titleView.text = ResourceUtil.getString(R.string.error)
        descView.text = state.message
        confirmButton.text = ResourceUtil.getString(R.string.retry)
        confirmButton.setOnClickListener(ErrorClickListener(this, state, 0))
        // A forced update hides cancel, leaving retry as the only button.
        if (state.isForceUpdate) {
            cancelButton.visibility = View.GONE
        } else {
            cancelButton.visibility = View.VISIBLE
            cancelButton.text = ResourceUtil.getString(R.string.cancel)
            cancelButton.setOnClickListener(ErrorClickListener(this, state, 1))
        }
    }
}
