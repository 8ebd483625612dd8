/*
 * Copies the value returned by MidProvider.getMid for the application instance to the clipboard as
 * plain text labelled "mid" when any dialog button is clicked, whichever it is, then shows a short
 * success toast and dismisses the dialog.
 */
package app.about

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import app.device.MidProvider
import toast.ToastMaker
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.about.AboutActivity

/**
 * 关于页面复制 mid 到剪切板的点击监听类
 */
class CopyMidClickListener(private val activity: AboutActivity) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        val clipboard: ClipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Creates a new text clip to put on the clipboard
        val clip: ClipData =
            ClipData.newPlainText("mid", MidProvider.getMid(AcceleratorApplication.instance))
        clipboard.setPrimaryClip(clip)
        ToastMaker.makeText(activity, activity.resources.getText(R.string.copy_success), Toast.LENGTH_SHORT).toast.show()
        // A null dialog throws here, after the copy and the toast have already happened.
        dialog!!.dismiss()
    }

}
