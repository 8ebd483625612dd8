/*
 * Shows a full-screen dialog that neither back press nor outside touch can close, with one action
 * view carrying the click handler. onCreateView binds the container and tv_action views into a
 * ReportRequestHolder and fails with the name of whichever view is absent. onViewCreated then
 * locks the dialog and attaches the listener.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import co.zalderia.app.R
import ui.report.ReportRequestHolder
import androidx.viewbinding.ViewBindings

class ForbiddenDialog : NoTitleDialogFragment() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private var _binding: ReportRequestHolder? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_forbidden, null, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.ll_container
        // As in the other dialogs, missingId is updated before each lookup, so the exception names
        // the first absent view.
        val layout = ViewBindings.findChildViewById(root, R.id.ll_container) as LinearLayout?
        if (layout != null) {
            missingId = R.id.tv_action
            val actionView = ViewBindings.findChildViewById(root, R.id.tv_action) as TextView?
            if (actionView != null) {
                _binding = ReportRequestHolder(root as FrameLayout, layout, actionView)
                return binding.root
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onCreateDialog has already built the dialog by the time the view exists, and the ?.
        // calls skip this when there is no dialog.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // binding.third gets the listener, and the same fragment is passed in so the listener can
        // act on it.
        binding.third.setOnClickListener(MultiClickListener(this))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        return dialog
    }

    override fun getTheme() = R.style.FullscreenNoTitleDialog

}
