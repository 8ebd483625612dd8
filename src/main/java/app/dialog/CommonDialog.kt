/*
 * Shows a full-screen confirm dialog whose title, body and action label come from the three text
 * properties. If a property is empty, the layout's own text is kept. onCreateView wraps the
 * layout's required views in a WebHeadBinding. onViewCreated copies the texts and attaches
 * listeners to the action and reject views. The texts are read only in onViewCreated, so they must
 * be set before the dialog is shown.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.zalderia.app.R
import ui.report.WebHeadBinding
import androidx.viewbinding.ViewBindings

class CommonDialog : NoTitleDialogFragment() {

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * The arguments Bundle starts empty, and none of the shown code reads it.
         */
        fun newInstance() = CommonDialog().apply { arguments = Bundle() }
    }

    @JvmField var onConfirm: (() -> Unit)? = null
    @JvmField var onCancel: (() -> Unit)? = null

    /**
     * An empty value keeps the layout's text, and a change made after the view is created is not
     * shown.
     */
    var title: String = ""
    var content: String = ""
    var actionText: String = ""

    private var _binding: WebHeadBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_common, null, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.ll_container
        // missingId is set before each lookup, so the exception names the first view not found.
        // For example, if ll_container and tv_content exist but tv_privacy_reject does not, the
        // message names tv_privacy_reject.
        val layout = ViewBindings.findChildViewById(root, R.id.ll_container) as LinearLayout?
        if (layout != null) {
            missingId = R.id.tv_content
            val contentView = ViewBindings.findChildViewById(root, R.id.tv_content) as TextView?
            if (contentView != null) {
                missingId = R.id.tv_privacy_reject
                val rejectView = ViewBindings.findChildViewById(root, R.id.tv_privacy_reject) as ImageView?
                if (rejectView != null) {
                    missingId = R.id.tv_title
                    val titleView = ViewBindings.findChildViewById(root, R.id.tv_title) as TextView?
                    if (titleView != null) {
                        missingId = R.id.tv_traffic_more
                        val moreView = ViewBindings.findChildViewById(root, R.id.tv_traffic_more) as TextView?
                        if (moreView != null) {
                            // The root cast throws ClassCastException if the layout's root is not
                            // a FrameLayout.
                            _binding = WebHeadBinding(root as FrameLayout, layout, contentView, rejectView, titleView, moreView)
                            return binding.root
                        }
                    }
                }
            }
        }
        // getResourceName gives the id in package:type/entry form, so the message shows a readable
        // name instead of a number.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (title.isNotEmpty())
            binding.title.text = title
        if (content.isNotEmpty())
            binding.content.text = content
        if (actionText.isNotEmpty())
            binding.trafficMore.text = actionText
        // The callbacks are read at click time, so they can be assigned after showing. Each click
        // runs its callback, if any, and dismisses the dialog.
        binding.trafficMore.setOnClickListener(FragmentClickListener(this, 1))
        binding.privacyReject.setOnClickListener(FragmentClickListener(this, 0))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        // Only outside touches are turned off here, and the cancelable flag is left as
        // createDialog set it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun getTheme() = R.style.FullscreenNoTitleDialog

}
