/*
 * Shows a full-screen progress dialog that plays an animated image from the app's assets beside a
 * progress text. onCreateView binds both views into a ReportRequestHolder, and onViewCreated
 * attaches a Fresco controller to the image. onDestroyView calls onDismiss after the view is torn
 * down. Outside touches do not cancel it.
 */
package app.dialog

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import co.zalderia.app.R
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.drawee.backends.pipeline.Fresco
import ui.report.ReportRequestHolder
import androidx.viewbinding.ViewBindings

/*
* 临时连接对话框,圆圈动画
* */
class TemporaryConnectDialog : NoTitleDialogFragment() {

    /**
     * This is read only when the view is destroyed, so it can be set at any time before then, and
     * a null value means nothing is called.
     */
    var onDismiss: (() -> Unit)? = null

    private var _binding: ReportRequestHolder? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_temporary_connect, null, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.iv_temporary_connect_progress
        val progressImage = ViewBindings.findChildViewById(root, R.id.iv_temporary_connect_progress) as SimpleDraweeView?
        if (progressImage != null) {
            missingId = R.id.tv_temporary_connect_progress
            val progressText = ViewBindings.findChildViewById(root, R.id.tv_temporary_connect_progress) as TextView?
            if (progressText != null) {
                _binding = ReportRequestHolder(root as FrameLayout, progressImage, progressText)
                return binding.root
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs each time the fragment's view is destroyed, which covers dismissal and any
        // other view teardown, and it runs after super has finished.
        onDismiss?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A controller is built only when the view has none, so an existing controller and its
        // animation stay in place. The cast throws if second is not a SimpleDraweeView.
        if ((binding.second as SimpleDraweeView).controller == null) {
            val builder: AbstractDraweeControllerBuilder<*, *, *, *> =
                Fresco.newDraweeControllerBuilder().setUri(Uri.parse("asset:///ticket_loading.webp"))
            builder.setAutoPlayAnimations(true)
            (binding.second as SimpleDraweeView).controller = builder.build()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun getTheme() = R.style.FullscreenNoTitleDialog
}
