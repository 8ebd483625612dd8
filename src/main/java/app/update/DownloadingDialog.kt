/*
 * Shows the download panel: a title, the release notes, an install button and, unless the update
 * is forced, a cancel button, with a progress bar that DownloadCallback advances. onShow ends by
 * setting progress to 0 of 100, so each showing starts from an empty bar.
 */
package app.update

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.nettest.ResourceUtil
import co.zalderia.app.R

class DownloadingDialog(activity: Activity, container: ViewGroup, args: DialogArgs):
    AbstractUpdateDialog(activity, container, args), DownloadProgressListener{

    /**
     * The description is rebuilt from state on every call rather than appended to, so repeated
     * updates never stack percentages.
     */
    override fun updateProgress(state: UpdateState, bytesWritten: Int, total: Int) {
        progressBar.visibility = View.VISIBLE
        progressBar.progress = bytesWritten
        progressBar.max = total
        // For example 42 renders the release notes, a line break and 42%.
        descView.text = state.describe(state.versionInfo()) + "\n$bytesWritten" + "%"
    }

    override fun onShow(state: UpdateState) {
        super.onShow(state)

        val info = state.versionInfo()

        titleView.text = ResourceUtil.getString(R.string.download_new_version)
        descView.text = state.describe(info)
        confirmButton.text = ResourceUtil.getString(R.string.install)
        confirmButton.setOnClickListener(DownloadClickListener(this, state, 0))

        if (state.isForceUpdate) {
            cancelButton.visibility = View.GONE
        } else {
            cancelButton.visibility = View.VISIBLE
            cancelButton.text = ResourceUtil.getString(R.string.cancel)
            cancelButton.setOnClickListener(DownloadClickListener(this, state, 1))
        }

        // Resets the bar to zero under the description set above.
        updateProgress(state, 0, 100)
    }
}
