/*
 * Shows the about screen. A lazily inflated binding collects the required views, and onCreate sets
 * the title and version text, wires click listeners to indexed AboutItemClickListener instances,
 * then starts an update check. The AppUpdateChecker is stored in presenter before its updateState
 * live data is observed and checkVersionUpdate runs, so onActivityResult can read it later. A
 * result for request code 2 other than -1 sets updateState to null. onDestroy drops every pending
 * message and callback on handler.
 */
package co.zalderia.app.about

import app.about.AboutItemClickListener
import app.about.AboutLongClickListener
import app.about.AppUpdateChecker
import app.about.AppUpdateInfoHandler
import app.about.LambdaObserver
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.viewbinding.ViewBindings
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import logging.Logger2
import app.nettest.ResourceUtil
import app.nettest.SystemUtil
import report.HeaderHolder
import ui.report.ScreenBinding
import app.accelerator.vpn.VpnPermissionHelper

class AboutActivity : BaseFragmentActivity() {
    private val logger = Logger2.getLogger(AboutActivity::class.java.name)
    /**
     * Inflated on first access. Each lookup that fails returns from run early and falls through to
     * the throw below, while id still holds the resource id that was not found.
     */
    val binding by lazy<ScreenBinding> {
        val view = layoutInflater.inflate(R.layout.activity_about, null, false)
        // Holds the id being looked up, so a missing view can be reported by name.
        var id = R.id.actionbar_layout
        run {
            val actionbarLayout = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            val header = HeaderHolder.bind(actionbarLayout)
            id = R.id.fl_contact_us
            val flContactUs = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.fl_log_update
            val flLogUpdate = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.fl_log_upload_action
            val flLogUploadAction = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.fl_privacy
            val flPrivacy = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.fl_service_terms
            val flServiceTerms = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.fl_version_update
            val flVersionUpdate = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.iv_app_name
            val ivAppName = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.iv_icon
            val ivIcon = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.lpi_upload_log
            val lpiUploadLog = ViewBindings.findChildViewById<ProgressBar>(view, id) ?: return@run
            id = R.id.rl_log_version_update
            val rlLogVersionUpdate = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run
            id = R.id.tv_for_for_reference
            val tvForForReference = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_upload_progress
            val tvUploadProgress = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_version_code
            val tvVersionCode = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_version_name
            val tvVersionName = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_version_update
            val tvVersionUpdate = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            // Reached only when every view was found. The root is cast to RelativeLayout, so a
            // layout with another root type throws ClassCastException here.
            return@lazy ScreenBinding(
                view as RelativeLayout,
                header,
                flContactUs,
                flLogUpdate,
                flLogUploadAction,
                flPrivacy,
                flServiceTerms,
                flVersionUpdate,
                ivAppName,
                ivIcon,
                lpiUploadLog,
                rlLogVersionUpdate,
                tvForForReference,
                tvUploadProgress,
                tvVersionCode,
                tvVersionName,
                tvVersionUpdate
            )
        }
        // Reached only after a failed lookup, so getResourceName names the missing view. For
        // example, a missing fl_privacy view reports the fl_privacy entry.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
    /**
     * viewModels creates or reuses an AboutViewModel scoped to this activity, which survives
     * configuration changes.
     */
    val viewModel by viewModels<AboutViewModel>()
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * activity.
     */
    val handler = Handler()
    val helper = VpnPermissionHelper(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the first access to binding, so the layout is inflated here and a missing view
        // throws during onCreate.
        setContentView(binding.root)
        (binding.header.third as TextView).setText(ResourceUtil.getString2(R.string.menu_about))

        (binding.header.second as ImageView).setOnClickListener(AboutItemClickListener(this, 0))

        // The version name text also gets a long-click listener.
        binding.actionText.setText(SystemUtil.getVersionName(this))
        binding.actionText.setOnLongClickListener(AboutLongClickListener(this))

        // Indices 1 to 5 tell the frames apart; index 0 was given to the header view above.
        binding.leftFrame.setOnClickListener(AboutItemClickListener(this, 1))
        binding.bottomFrame.setOnClickListener(AboutItemClickListener(this, 2))
        binding.topFrame.setOnClickListener(AboutItemClickListener(this, 3))
        binding.rightFrame.setOnClickListener(AboutItemClickListener(this, 4))
        binding.middleFrame.setOnClickListener(AboutItemClickListener(this, 5))

        // The same checker supplies the observed live data and runs the check below, so a value it
        // posts to updateState reaches infoHandler.
        val mutableLiveData = AppUpdateChecker().also { presenter = it }.updateState
        //相当于观察者
        val infoHandler = AppUpdateInfoHandler(this)
        // 订阅
        mutableLiveData.observe(this, LambdaObserver(infoHandler, 0))
        // The observer is added before the check starts, so a value the check posts is delivered
        // once the activity is started.
        presenter?.checkVersionUpdate(this, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every callback and message on handler, so none run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    //检测版本更新
    var presenter: AppUpdateChecker? = null//相当于被观察者

    //版本更新确定请求返回 -1成功 其他为失败
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 is handled; every other request code goes to super alone.
        if (requestCode == 2) {
            // presenter!! relies on onCreate having assigned the checker; if it is still null,
            // this throws.
            presenter!!.logger.info("updateResult result " + resultCode)
            // -1 is Activity.RESULT_OK. Any other code, such as 0 for a cancelled update, resets
            // updateState to null, which the observer receives.
            if (resultCode != -1) {
                presenter!!.updateState.value = null
            }
        }
    }



    companion object {
        const val DEFAULT_CODE = 0
    }
}
