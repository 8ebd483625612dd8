package app.update

import android.view.View

/**
 * The error panel's buttons: 0 retry (starts the download again), 1 cancel (closes the panel).
 */
class ErrorClickListener(
    private val dialog: AbstractUpdateDialog,
    private val state: UpdateState,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.hide(state)
        if (action == 0) {
            dialog.args.view.downloadListener?.startCheckDownload(state)
        }
    }
}
