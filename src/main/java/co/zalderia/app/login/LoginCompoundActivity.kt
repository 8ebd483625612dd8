/*
 * Hosts one of four account screens (log in, sign up, change password, switch account) in a single
 * activity, choosing the screen from an ordinal carried in the launch intent. The companion's
 * start builds that intent and launches the activity for a result with a fixed request code.
 * onCreate reads the page type, sets the title and puts the matching fragment in the container,
 * giving it completeCallback as its success hook. When a fragment reports success, the callback
 * sets a result code chosen by page type and finishes. onActivityResult lets a login page that
 * opened a nested page pass a sign-up result up to its own caller and close.
 */
package co.zalderia.app.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.dialog.MultiClickListener
import app.login.binding.ChangePasswordFragment
import app.login.binding.SignUpFragment
import app.login.binding.SwitchAccountFragment
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.util.statusbar.StatusBarAnnotation
import co.zalderia.app.util.statusbar.StatusBarType

@StatusBarAnnotation(type = StatusBarType.PIC, isDark = true, needOffsetId = "rl_title_bar")
class LoginCompoundActivity : BaseFragmentActivity() {

    /**
     * Resolved on first use, once the intent is available. A missing extra falls back to LOGIN's
     * ordinal, and an ordinal outside 0..3 throws ArrayIndexOutOfBoundsException from values().
     */
    private val pageTypeLazy = lazy {
        intent.getIntExtra(INTENT_PAGE_TYPE, PageType.LOGIN.ordinal).let {
            PageType.values()[it]
        }
    }

    val pageType: PageType
        get() = pageTypeLazy.value

    // Hands the page's outcome back to the caller as a result code and closes the page
    private val completeCallback: () -> Unit = {
        when (pageType) {
            PageType.LOGIN -> {
                setResult(LOGIN_RESULT_CODE)
                finish()
            }
            PageType.SIGN_UP -> {
                setResult(SIGN_UP_RESULT_CODE)
                finish()
            }
            PageType.CHANGE_PASSWORD -> {
                // Change password finishes with SIGN_UP_RESULT_CODE (10003), the same code a
                // sign-up returns, while switch account below shares the login code 10002.
                setResult(SIGN_UP_RESULT_CODE)
                finish()
            }
            PageType.SWITCH_ACCOUNT -> {
                setResult(LOGIN_RESULT_CODE)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results from pages started through start (request code 10001) are handled. Example:
        // a LOGIN page opens a nested page, which finishes with 10003, so this login page also
        // returns 10003 and closes, passing the sign-up outcome one level up.
        when (requestCode) {
            LOGIN_REQUEST_CODE -> {
                if (pageType == PageType.LOGIN && resultCode == SIGN_UP_RESULT_CODE) {
                    setResult(SIGN_UP_RESULT_CODE)
                    finish()
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_compound)

        findViewById<View>(R.id.iv_login_back).setOnClickListener(MultiClickListener(this))

        findViewById<TextView>(R.id.tv_title).let { title ->
            when (pageType) {
                PageType.LOGIN -> {
                    title.setText(R.string.log_in)
                    // Each branch replaces whatever fragment is already in the container, and
                    // gives the new fragment an empty arguments bundle and completeCallback as its
                    // onSuccess.
                    supportFragmentManager.beginTransaction().apply {
                        replace(
                                R.id.sdv_login_compound_fragment_container,
                                LoginFragment().apply {
                                    arguments = Bundle()
                                    onSuccess = completeCallback
                                })
                    }.commit()
                }
                PageType.SIGN_UP -> {
                    title.setText(R.string.sign_up)
                    supportFragmentManager.beginTransaction().apply {
                        replace(
                                R.id.sdv_login_compound_fragment_container,
                                SignUpFragment().apply {
                                    arguments = Bundle()
                                    onSuccess = completeCallback
                                })
                    }.commit()
                }
                PageType.CHANGE_PASSWORD -> {

                    title.setText(R.string.change_password)
                    supportFragmentManager.beginTransaction().apply {
                        replace(
                                R.id.sdv_login_compound_fragment_container,
                                ChangePasswordFragment().apply {
                                    arguments = Bundle()
                                    onSuccess = completeCallback
                                })
                    }.commit()
                }
                PageType.SWITCH_ACCOUNT -> {
                    title.setText(R.string.switch_account)
                    supportFragmentManager.beginTransaction().apply {
                        replace(
                                R.id.sdv_login_compound_fragment_container,
                                SwitchAccountFragment().apply {
                                    arguments = Bundle()
                                    onSuccess = completeCallback
                                })
                    }.commit()
                }
                else -> {
                }
            }
        }
    }

    companion object {
        private const val INTENT_PAGE_TYPE: String = "intent_page_type"

        private const val LOGIN_REQUEST_CODE = 10001
        const val LOGIN_RESULT_CODE = 10002
        const val SIGN_UP_RESULT_CODE = 10003

        @JvmStatic
        fun start(context: Activity?, pageType: PageType) {
            val intent = Intent(context, LoginCompoundActivity::class.java).apply {
                putExtra(INTENT_PAGE_TYPE, pageType.ordinal)
            }
            context?.startActivityForResult(intent, LOGIN_REQUEST_CODE)
        }
    }

    enum class PageType {
        LOGIN,
        SIGN_UP,
        CHANGE_PASSWORD,
        SWITCH_ACCOUNT
    }
}
