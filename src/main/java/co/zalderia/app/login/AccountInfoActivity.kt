/*
 * Shows the signed-in account. onCreate resolves each required view in order and builds an
 * AccountInfoBinding from them. It then fills in the username, user ID and remaining traffic from
 * cached user JSON and TrafficQuota. Button clicks go to ActionClickListener instances told apart
 * by an integer code. Tapping the head opens BindAccountActivity with request 10001, and
 * onActivityResult watches that request so this screen closes after the bind screen reports
 * success. A missing view makes onCreate throw a NullPointerException naming it.
 */
package co.zalderia.app.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.login.binding.ActionClickListener
import app.settings.AppCache
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.repository.entities.http.UserBean
import co.zalderia.app.util.statusbar.StatusBarAnnotation
import co.zalderia.app.util.statusbar.StatusBarType
import androidx.viewbinding.ViewBindings
import ext.formatFlow
import logging.Logger2
import traffic.TrafficQuota
import ui.report.AccountInfoBinding
import app.nettest.JsonUtil

/**
 * needOffsetId names rl_title_bar, which onCreate requires to exist and puts into the binding as
 * the title bar.
 */
@StatusBarAnnotation(type = StatusBarType.PIC, isDark = true, needOffsetId = "rl_title_bar")
class AccountInfoActivity : BaseFragmentActivity() {

    /**
     * Set only at the end of a successful onCreate. Reading it earlier, or after onCreate threw,
     * raises UninitializedPropertyAccessException.
     */
    lateinit var binding: AccountInfoBinding
    val logger = Logger2.getLogger(AccountInfoActivity::class.java.name)

    /**
     * Only results 10002 and 20002 (the account bound or switched) for request 10001 are handled:
     * 10002 is passed back to this activity's caller and the screen closes. Every other code is
     * ignored and the screen stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10001
            -> when (resultCode) {
                10002, 20002
                -> {
                    // setResult is called before finish so the result code is attached when this
                    // activity closes and reaches whatever started it.
                    setResult(10002)
                    finish()
                }
                else -> return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_account_info, null, false)
        // missingId is moved to each view's ID just before that view is looked up, so a null
        // lookup falls out of the nested ifs with missingId already naming the culprit. For
        // example, if tv_account_id is absent, missingId holds R.id.tv_account_id, every later
        // lookup is skipped and the message names that ID.
        var missingId = R.id.iv_account_head
        val accountHead: ImageView? = ViewBindings.findChildViewById(view, R.id.iv_account_head)
        if (accountHead != null) {
            missingId = R.id.iv_login_back
            val loginBack: ImageView? = ViewBindings.findChildViewById(view, R.id.iv_login_back)
            if (loginBack != null) {
                missingId = R.id.rl_title_bar
                val titleBar: RelativeLayout? = ViewBindings.findChildViewById(view, R.id.rl_title_bar)
                if (titleBar != null) {
                    missingId = R.id.tv_account_change_password_btn
                    val changePasswordView: TextView? =
                        ViewBindings.findChildViewById(view, R.id.tv_account_change_password_btn)
                    if (changePasswordView != null) {
                        missingId = R.id.tv_account_copy
                        val copyView: ImageView? = ViewBindings.findChildViewById(view, R.id.tv_account_copy)
                        if (copyView != null) {
                            missingId = R.id.tv_account_id
                            val accountIdView: TextView? = ViewBindings.findChildViewById(view, R.id.tv_account_id)
                            if (accountIdView != null) {
                                missingId = R.id.tv_account_logout
                                val logoutView: TextView? = ViewBindings.findChildViewById(view, R.id.tv_account_logout)
                                if (logoutView != null) {
                                    missingId = R.id.tv_account_remaining
                                    val remainingView: TextView? =
                                        ViewBindings.findChildViewById(view, R.id.tv_account_remaining)
                                    if (remainingView != null) {
                                        missingId = R.id.tv_account_switch_account_btn
                                        val switchAccountView: TextView? =
                                            ViewBindings.findChildViewById(view, R.id.tv_account_switch_account_btn)
                                        if (switchAccountView != null) {
                                            missingId = R.id.tv_account_username
                                            val usernameView: TextView? =
                                                ViewBindings.findChildViewById(view, R.id.tv_account_username)
                                            if (usernameView != null) {
                                                missingId = R.id.tv_title
                                                val titleView: TextView? = ViewBindings.findChildViewById(view, R.id.tv_title)
                                                if (titleView != null) {
                                                    missingId = R.id.v_account_gray_line
                                                    val grayLine: View? =
                                                        ViewBindings.findChildViewById(view, R.id.v_account_gray_line)
                                                    if (grayLine != null) {
                                                        // Built only after all twelve lookups succeed. The
                                                        // inflated root is cast to ConstraintLayout, which
                                                        // throws ClassCastException if the layout's root is
                                                        // another type.
                                                        binding = AccountInfoBinding(
                                                            view as ConstraintLayout, accountHead, loginBack,
                                                            titleBar, changePasswordView, copyView, accountIdView,
                                                            logoutView, remainingView, switchAccountView,
                                                            usernameView, titleView, grayLine
                                                        )
                                                        setContentView(binding.root)
                                                        // All five buttons share ActionClickListener, told
                                                        // apart by the integer: 0 is back, 1 change
                                                        // password, 2 switch account, 3 logout and 4 copy.
                                                        // What each code does is decided inside the
                                                        // listener.
                                                        binding.changePasswordBtn.setOnClickListener(ActionClickListener(this, 1))
                                                        binding.copyBtn.setOnClickListener(ActionClickListener(this, 4))
                                                        binding.logoutBtn.setOnClickListener(ActionClickListener(this, 3))
                                                        binding.switchAccountBtn.setOnClickListener(ActionClickListener(this, 2))
                                                        binding.backBtn.setOnClickListener(ActionClickListener(this, 0))
                                                        // The head opens the Google binding of this account.
                                                        binding.accountHead.setOnClickListener {
                                                            // Request code 10001 is the one onActivityResult
                                                            // checks, so only results from this launch can close
                                                            // the screen.
                                                            startActivityForResult(Intent(this, BindAccountActivity::class.java), 10001)
                                                        }

                                                        // The current user is parsed from the JSON cached
                                                        // under "user". Whenever parseJson yields null, a
                                                        // fresh UserBean stands in, so the fields below are
                                                        // still filled.
                                                        val user = JsonUtil.parseJson(
                                                            AppCache.userStore.value?.decodeString("user", ""),
                                                            UserBean::class.java
                                                        ) ?: UserBean()
                                                        // A second user saved under "USER_BACKUP" is parsed
                                                        // the same way. It is used only for the ID
                                                        // comparison that decides the switch-account button.
                                                        val userBackup = JsonUtil.parseJson(
                                                            AppCache.userStore.value?.decodeString("USER_BACKUP", ""),
                                                            UserBean::class.java
                                                        ) ?: UserBean()
                                                        val result = user.result
                                                        binding.username.text = result.username
                                                        // The numeric userID is turned into text and
                                                        // inserted into the userid_format string.
                                                        binding.accountId.text =
                                                            getString(R.string.userid_format, result.userID.toString())

                                                        // The remaining quota from TrafficQuota is passed
                                                        // through formatFlow, and the result is inserted
                                                        // into the account_remaining string.
                                                        binding.remaining.text =
                                                            getString(
                                                                R.string.account_remaining,
                                                                formatFlow(TrafficQuota.getRemainingFlow())
                                                            )

                                                        // Compares the current and backup user IDs. For
                                                        // example, current 42 and backup 42 hide the switch
                                                        // button (GONE), while 42 and 7 show it.
                                                        binding.switchAccountBtn.visibility =
                                                            if (result.userID == userBackup.result.userID) View.GONE else View.VISIBLE
                                                        // Returning skips the throw below, which runs only
                                                        // when a lookup left a view null.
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
                }
            }
        }
        // getResourceName turns the ID into its full resource name for the message. The exception
        // then aborts onCreate.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
