/*
 * Handles a click on one of the account screen's actions, choosing the behaviour by the actionId
 * fixed at construction. Ids 1 and 2 both launch LoginCompoundActivity, differing only in the page
 * type passed, and both use request code 10001, so the account screen gets their results in
 * onActivityResult under that code. Id 3 asks for confirmation before wiping the stored user and
 * restarting. Any id outside 0 to 3 falls through to copying the user's ID.
 */
package app.login.binding

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.view.View
import android.widget.Toast

import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.login.AccountInfoActivity
import co.zalderia.app.login.LoginCompoundActivity
import co.zalderia.app.repository.entities.http.UserBean

import app.dialog.CommonDialog
import logholder.LogHolder
import logsink.LogSink
import session.SessionManager
import app.settings.AppCache
import app.nettest.JsonUtil
import app.nettest.ResourceUtil

class ActionClickListener(
    private val activity: AccountInfoActivity,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (actionId) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val type = LoginCompoundActivity.PageType.CHANGE_PASSWORD
                val intent = Intent(activity, LoginCompoundActivity::class.java)
                // The page type travels as its ordinal, so LoginCompoundActivity must map it back
                // with the same PageType order; reordering the enum changes which page opens.
                intent.putExtra("intent_page_type", type.ordinal)
                activity.startActivityForResult(intent, 10001)
            }
            2 -> {
                val type = LoginCompoundActivity.PageType.SWITCH_ACCOUNT
                val intent = Intent(activity, LoginCompoundActivity::class.java)
                intent.putExtra("intent_page_type", type.ordinal)
                activity.startActivityForResult(intent, 10001)
            }
            3 -> {
                (LogHolder.instance.p as LogSink).w(activity.logger.tag, "logoutAndRestartApp()")
                val dialog = CommonDialog.newInstance()
                dialog.content = ResourceUtil.getString(R.string.warning_logout_restart_app)
                // Runs only on confirm; dismissing the dialog leaves the stored user and session
                // untouched.
                dialog.onConfirm = {
                    // Drop the stored user and its backup, then relaunch the app in a fresh process
                    AppCache.userStore.value?.remove("user")
                    AppCache.userStore.value?.remove("USER_BACKUP")
                    SessionManager.onLogout(activity)
                    val app = AcceleratorApplication.getApplicationLike()
                    val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(launchIntent)
                    activity.overridePendingTransition(R.anim.anim_no, R.anim.anim_no)
                    Process.killProcess(Process.myPid())
                }
                dialog.show(activity.supportFragmentManager, "RestartApp")
            }
            else -> {
                val accountInfoActivity = activity
                val clipboardManager =
                    accountInfoActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // A missing user entry decodes to the default given here, and the clipboard still
                // gets a value: a null bean is replaced by a new UserBean, and a null result or
                // userID copies "0".
                val userJson = AppCache.userStore.value?.decodeString("user", "")
                val bean = JsonUtil.fromJson(userJson, UserBean::class.java)
                val result = (bean ?: UserBean()).result
                clipboardManager.text = (result?.userID ?: 0L).toString()
                Toast.makeText(accountInfoActivity, R.string.copied_id, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
