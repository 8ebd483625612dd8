/*
 * Runs the Google account binding screen. onCreate builds BindAccountBinding from its required
 * views, gets a BindAccountViewModel, and wires the back and Google buttons. It also observes the
 * config, bind-result and config-ready LiveData through handler classes. Sign-in results arrive in
 * onActivityResult under request 10120 and are wrapped in a Task, which leads to either
 * handleSignInAccount or signInFailed. handleSignInAccount sets state to GOOGE_ID_VERIFYING, shows
 * the progress overlay and sends the account's ID token and ID to bindGoogle. signInFailed reports
 * the failure, shows a toast and resets to IDLE with the overlay hidden.
 */
package co.zalderia.app.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.accelerator.vpn.InitMainHttp
import app.accelerator.vpn.VpnPermissionHelper
import app.login.binding.BindAccountClickListener
import app.login.binding.BindExplainTextAction
import app.login.binding.BindGoogleSubscriber
import app.login.binding.BindResultHandler
import app.login.binding.SwitchAccountResultHandler
import app.report.StatFacade
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.repository.entities.http.BindGoogleBean
import co.zalderia.app.util.statusbar.StatusBarAnnotation
import co.zalderia.app.util.statusbar.StatusBarType
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import androidx.viewbinding.ViewBindings
import com.facebook.drawee.backends.pipeline.Fresco
import ext.observeWith
import app.net.HttpRequester
import logging.Logger2
import logholder.LogHolder
import logsink.LogSink
import rx.android.schedulers.AndroidSchedulers
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import toast.ToastMaker
import ui.report.BindAccountBinding
import app.nettest.ResourceUtil

/**
 * needOffsetId names rl_title_bar, which onCreate requires to exist.
 */
@StatusBarAnnotation(type = StatusBarType.PIC, isDark = true, needOffsetId = "rl_title_bar")
class BindAccountActivity : BaseFragmentActivity() {

    lateinit var binding: BindAccountBinding
    /**
     * Assigned in onCreate. handleSignInAccount reads it, so a sign-in result must not be handled
     * before onCreate has completed.
     */
    lateinit var viewModel: BindAccountViewModel
    val logger = Logger2.getLogger(BindAccountActivity::class.java.name)
    val loginBridge = VpnPermissionHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_bind_account, null, false)
        // Same lookup pattern as the other screens: missingId always holds the ID of the view
        // currently being looked up, so the final exception names the first one missing.
        var missingId = R.id.iv_bind_account_progress
        val progressImage: SimpleDraweeView? = ViewBindings.findChildViewById(view, R.id.iv_bind_account_progress)
        if (progressImage != null) {
            missingId = R.id.iv_login_back
            val backButton: ImageView? = ViewBindings.findChildViewById(view, R.id.iv_login_back)
            if (backButton != null) {
                missingId = R.id.ll_bind_account_progress
                val progressLayout: LinearLayout? = ViewBindings.findChildViewById(view, R.id.ll_bind_account_progress)
                if (progressLayout != null) {
                    missingId = R.id.rl_bind_account_google_btn
                    val googleButton: LinearLayout? = ViewBindings.findChildViewById(view, R.id.rl_bind_account_google_btn)
                    if (googleButton != null) {
                        missingId = R.id.rl_title_bar
                        val titleBar: RelativeLayout? = ViewBindings.findChildViewById(view, R.id.rl_title_bar)
                        if (titleBar != null) {
                            missingId = R.id.tv_bind_account_explain
                            val explainText: TextView? = ViewBindings.findChildViewById(view, R.id.tv_bind_account_explain)
                            if (explainText != null) {
                                missingId = R.id.tv_bind_account_explain_subtitle
                                val explainSubtitle: TextView? =
                                    ViewBindings.findChildViewById(view, R.id.tv_bind_account_explain_subtitle)
                                if (explainSubtitle != null) {
                                    missingId = R.id.tv_bind_account_progress
                                    val progressText: TextView? =
                                        ViewBindings.findChildViewById(view, R.id.tv_bind_account_progress)
                                    if (progressText != null) {
                                        missingId = R.id.tv_title
                                        val titleText: TextView? = ViewBindings.findChildViewById(view, R.id.tv_title)
                                        if (titleText != null) {
                                            binding = BindAccountBinding(
                                                view as ConstraintLayout, progressImage, backButton, progressLayout,
                                                googleButton, titleBar, explainText, explainSubtitle, progressText,
                                                titleText
                                            )
                                            setContentView(binding.root)
                                            // ViewModelProvider hands back the same
                                            // BindAccountViewModel after a configuration change,
                                            // so its LiveData values and lazily built service are
                                            // kept across recreation.
                                            viewModel = ViewModelProvider(this)[BindAccountViewModel::class.java]

                                            // Both buttons share BindAccountClickListener, told
                                            // apart by 0 for the back button and 1 for the Google
                                            // button.
                                            binding.backButton.setOnClickListener(BindAccountClickListener(this, 0))
                                            binding.googleButton.setOnClickListener(BindAccountClickListener(this, 1))

                                            InitMainHttp.mConfig.configInitLiveData.observeWith(this, BindExplainTextAction(this))
                                            val bindResultHandler = BindResultHandler(this)
                                            // observe ties these observers to this activity's
                                            // lifecycle. Values are delivered only while it is at
                                            // least started, and the observers are dropped when it
                                            // is destroyed.
                                            viewModel.bindResult.observe(this, Observer(bindResultHandler))
                                            val switchAccountHandler = SwitchAccountResultHandler(this)
                                            viewModel.configReady.observe(this, Observer(switchAccountHandler))
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (LogHolder.config.p as LogSink).log(
            logger.tag, "onActivityResult() requestCode=%s, resultCode=%s", requestCode, resultCode
        )
        // Only request 10120 is handled. Results for any other request are logged above and
        // otherwise ignored.
        when (requestCode) {
            10120 -> {
                // Reads the Google sign-in result delivered with the intent
                val signInResult = if (data == null) {
                    // A missing intent is treated as a failed sign-in with Status.RESULT_INTERNAL_ERROR.
                    GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR)
                } else {
                    // getParcelableExtra returns null for an absent extra, so either value may be
                    // null here.
                    val status = data.getParcelableExtra<Status>("googleSignInStatus")
                    val signedInAccount = data.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
                    // With no account, the sent status is kept, falling back to Status.RESULT_INTERNAL_ERROR if none
                    // was sent. When an account is present, it counts as a success whatever the
                    // status extra says.
                    if (signedInAccount == null) {
                        GoogleSignInResult(null, status ?: Status.RESULT_INTERNAL_ERROR)
                    } else {
                        GoogleSignInResult(signedInAccount, Status.RESULT_SUCCESS)
                    }
                }
                val googleAccount = signInResult.signInAccount
                // Rewraps the result as a Task: a failing status or a missing account becomes an
                // ApiException carrying that status. For example, a null intent gives
                // RESULT_INTERNAL_ERROR, which fails isSuccess, and the catch below receives that
                // status code.
                val googleTask: Task<GoogleSignInAccount> = if (!signInResult.status.isSuccess || googleAccount == null) {
                    Tasks.forException(ApiException(signInResult.status))
                } else {
                    Tasks.forResult(googleAccount)
                }

                try {
                    // getResult rethrows an ApiException held by the Task, so every failure built
                    // above lands in the catch.
                    val account: GoogleSignInAccount? = googleTask.getResult(ApiException::class.java)

                    if (account == null) {
                        signInFailed("account is null.", "")
                    } else {
                        handleSignInAccount(account)
                    }
                } catch (e: ApiException) {
                    val errorCode = e.statusCode.toString()
                    // The error code sent on is the numeric status code as text, while the reason
                    // carries the full stack trace.
                    signInFailed("ApiException: ${Log.getStackTraceString(e)}", errorCode)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Builds a log string from the email, display name and ID. The ID token itself is never
     * included: a present token prints as *** and an absent one as null.
     */
    fun describeAccount(account: GoogleSignInAccount) =
        "GoogleSignInAccount{" +
            "email:" + account.email +
            " displayName:" + account.displayName +
            " id:" + account.id +
            " idToken:" + account.idToken?.let { "***" } + '}'

    /**
     * Logs and reports the account, moves to GOOGE_ID_VERIFYING and shows the verify-ID text. It
     * then sends the ID token and ID through bindGoogle. apiService is built by BindServiceFactory
     * on first access and is cast to HttpRequester. The response is observed on the main thread by
     * BindGoogleSubscriber, which gets the view model and the account.
     */
    fun handleSignInAccount(account: GoogleSignInAccount) {
        logger.info("handleSignInAccount() ${describeAccount(account)}")
        StatFacade.reportBindAccount("signInSuccess", describeAccount(account), "")
        state = State.GOOGE_ID_VERIFYING
        showProgressUI(R.string.bind_account_hint_verify_googleid)
        val model = viewModel
        model.logger.debug("bindAccount() email=" + account.email)
        val requester = model.apiService as HttpRequester
        val idToken = account.idToken
        val id = account.id
        requester.newObservable(requester.getApi().bindGoogle(idToken, id), BindGoogleBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BindGoogleSubscriber(model, account))
    }

    /**
     * Returns to IDLE and hides the progress overlay. It uses binding, so it must only run after
     * onCreate succeeded.
     */
    fun resetBindState() {
        state = State.IDLE
        (LogHolder.config.p as LogSink).log(logger.tag, "resetBindState()")
        binding.progressLayout.visibility = View.GONE
    }

    /**
     * Shows the overlay with the given string. The animated loading controller is built only while
     * none is set, so repeated calls reuse the first one and only change the text.
     */
    fun showProgressUI(stringId: Int) {
        val text = ResourceUtil.getString(stringId)
        logger.debug("showProgressUI() text=$text")
        if (binding.progressImage.controller == null) {
            val progressImage = binding.progressImage
            val builder = Fresco.newDraweeControllerBuilder()
            // The loading image is a WebP animation read from the app's assets and played
            // automatically once loaded.
            builder.setUri(Uri.parse("asset:///ticket_loading.webp"))
            builder.autoPlayAnimations = true
            progressImage.controller = builder.build()
        }
        binding.progressText.text = text
        binding.progressLayout.visibility = View.VISIBLE
    }

    /**
     * Logs and reports the failure with its error code, then shows a short toast using the
     * application object as context. It ends with resetBindState, so the overlay is hidden and
     * state returns to IDLE.
     */
    fun signInFailed(reason: String, errorCode: String) {
        logger.error("signInFailed() $reason")
        StatFacade.reportBindAccount("signInFailed", reason, errorCode)
        val application = AcceleratorApplication.getApplicationLike()
        val message = ResourceUtil.getString(R.string.bind_account_hint_apply_googleid_failed)
        ToastMaker.makeText(application, message, Toast.LENGTH_SHORT).toast.show()
        resetBindState()
    }

    /**
     * Progress of a bind attempt. State moves to GOOGE_ID_VERIFYING when a Google account arrives
     * and back to IDLE through resetBindState.
     */
    enum class State {
        IDLE,
        GOOGE_ID_APPLYING,
        GOOGE_ID_VERIFYING
    }

    /**
     * Starts at IDLE. It is public, so code outside this class can read and change it.
     */
    var state = State.IDLE
}
