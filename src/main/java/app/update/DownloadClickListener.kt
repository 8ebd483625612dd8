package app.update

import android.view.View

/**
 * The download panel's buttons: 0 install (once the download is complete and checked), 1 cancel
 * (stops the download and closes the panel).
 */
class DownloadClickListener(
    private val dialog: AbstractUpdateDialog,
    private val state: UpdateState,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val listener = dialog.args.view.downloadListener
        if (action == 0) {
            listener?.startInstall(state)
        } else {
            listener?.stopDownload(state)
            dialog.hide(state)
        }
    }
}
