/*
 * Shows a full-screen rating dialog with a rating bar and two text buttons. onCreateView binds the
 * container, rating bar and both buttons into a PraiseBinding, and it throws with the name of the
 * first missing view. onViewCreated attaches one rating-change listener and gives each button its
 * own PraiseClickListener, told apart by its int argument. onCreateDialog only delegates to
 * createDialog.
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
import per.wsj.library.AndRatingBar
import ui.report.PraiseBinding
import androidx.viewbinding.ViewBindings

/*
* 评价对话框
* */
class PraiseDialog : NoTitleDialogFragment() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private var _binding: PraiseBinding? = null
    /**
     * Unlike the other dialogs, binding is public, and reading it while _binding is null throws a
     * NullPointerException.
     */
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_praise, null, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.ll_container
        val layout = ViewBindings.findChildViewById(root, R.id.ll_container) as LinearLayout?
        if (layout != null) {
            missingId = R.id.rating_bar
            // A view of another type under rating_bar fails this cast with ClassCastException
            // instead of taking the missing-view path.
            val ratingBar = ViewBindings.findChildViewById(root, R.id.rating_bar) as AndRatingBar?
            if (ratingBar != null) {
                missingId = R.id.tv_praise_cancel
                val cancelView = ViewBindings.findChildViewById(root, R.id.tv_praise_cancel) as TextView?
                if (cancelView != null) {
                    missingId = R.id.tv_praise_start
                    val startView = ViewBindings.findChildViewById(root, R.id.tv_praise_start) as TextView?
                    if (startView != null) {
                        _binding = PraiseBinding(root as FrameLayout, layout, ratingBar, cancelView, startView)
                        return binding.root
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Both buttons use the same listener type: the start view submits the rating (0) and the cancel
     * view skips it (1).
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The same INSTANCE object is registered on every PraiseDialog, so it must not keep
        // per-dialog state.
        binding.ratingBar.setOnRatingBarChangeListener(MinRatingListener.INSTANCE)

        binding.cancelText.setOnClickListener(PraiseClickListener(this, 1))
        binding.startText.setOnClickListener(PraiseClickListener(this, 0))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        return dialog
    }

    override fun getTheme() = R.style.FullscreenNoTitleDialog
}
