/*
 * Shows a full-screen dialog about daily traffic. The layout comes from DialogTrafficDayBinding,
 * and the isUseUp argument switches the body text to traffic_day_hint. The two buttons share
 * TrafficDialogClickListener and are told apart by 0 for the more button and 1 for the reject
 * button.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.nettest.ResourceUtil
import co.zalderia.app.R
import co.zalderia.app.databinding.DialogTrafficDayBinding

class TrafficDayDialogFragment : NoTitleDialogFragment() {

    companion object {
        /**
         * Base code passed to the listener: the more button gets NO_VALUE and the reject button
         * NO_VALUE + 1.
         */
        const val NO_VALUE = 0
    }

    private lateinit var mBinding: DialogTrafficDayBinding
    /**
     * Overwritten from the isUseUp argument in onCreateView, so a value set on the field before
     * showing is replaced, and it becomes false when there are no arguments.
     */
    @JvmField var useUpMode = false
    @JvmField var moreClickAction: (() -> Unit)? = null

    override fun getTheme(): Int {
        return R.style.FullscreenNoTitleDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is created here and read in onViewCreated, which runs after this method.
        mBinding = DialogTrafficDayBinding.inflate(inflater)
        useUpMode = arguments?.getBoolean("isUseUp") ?: false
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Without useUpMode, the layout's own text stays in place.
        if (useUpMode) {
            mBinding.tvContent.text = ResourceUtil.getString(R.string.traffic_day_hint)
        }
        mBinding.tvTrafficMore.setOnClickListener(TrafficDialogClickListener(this, NO_VALUE))
        mBinding.tvPrivacyReject.setOnClickListener(TrafficDialogClickListener(this, NO_VALUE + 1))
    }
}
