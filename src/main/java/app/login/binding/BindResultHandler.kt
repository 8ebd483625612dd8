/*
 * Reacts to the server's answer to a Google binding request on the bind screen. A failure toasts
 * and resets the bind state, while a success toasts, sets result 20002 and closes the screen. When
 * the Google ID already belongs to another account, a dialog offers to switch to that account,
 * logging in with the username and password carried in the result.
 */
package app.login.binding

import android.widget.Toast

import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.login.BindAccountActivity
import co.zalderia.app.repository.entities.http.BindGoogleBean
import co.zalderia.app.repository.entities.http.UserBean

import app.dialog.CommonDialog
import app.net.HttpRequester
import rx.android.schedulers.AndroidSchedulers
import toast.ToastMaker
import app.nettest.ResourceUtil

class BindResultHandler(
    private val activity: BindAccountActivity
) : Function1<BindGoogleBean.Result, Unit> {

    override fun invoke(bindResult: BindGoogleBean.Result) {
        // Conditions are checked in order and only the first true one runs; a result that matches
        // none of them leaves the screen unchanged.
        when {
            bindResult.isBindFailed() -> {
                ToastMaker.makeText(
                    AcceleratorApplication.getApplicationLike(),
                    ResourceUtil.getString(R.string.bind_account_hint_verify_req_failed),
                    Toast.LENGTH_SHORT
                ).apply {
                    toast.show()
                }
                activity.resetBindState()
            }
            bindResult.isBindSucceed() -> {
                ToastMaker.makeText(
                    AcceleratorApplication.getApplicationLike(),
                    ResourceUtil.getString(R.string.bind_account_hint_bind_succeed),
                    Toast.LENGTH_SHORT
                ).apply {
                    toast.show()
                }
                activity.setResult(20002)
                activity.finish()
            }
            bindResult.isBindAlready() -> {
                val bindActivity = activity
                CommonDialog.newInstance().apply {
                    title = ResourceUtil.getString(R.string.warning)
                    content = ResourceUtil.getString(R.string.warning_bind_account_already)
                    actionText = ResourceUtil.getString(R.string.ok)
                    // The login response is observed on the main thread, so
                    // SwitchAccountSubscriber handles it there, using the username and password
                    // from this bind result.
                    onConfirm = {
                        // Log in with the account the Google id is already bound to
                        val model = bindActivity.viewModel
                        val username = bindResult.username
                        val password = bindResult.password
                        val requester = model.apiService as HttpRequester
                        requester.newObservable(requester.getApi().login(username, password), UserBean::class.java)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SwitchAccountSubscriber(model, username, password))
                    }
                    onCancel = {
                        bindActivity.resetBindState()
                    }
                    // The dialog is not cancelable, so it closes only through confirm or cancel,
                    // and each of those either switches the account or resets the bind state.
                    isCancelable = false
                }.also { dlg ->
                    dlg.show(activity.supportFragmentManager, "Warning")
                }
            }
        }
    }
}
