/*
 * Completes the account-switch step of binding. On success it toasts, returns result 20002 and
 * closes the bind screen; this is the same result code BindResultHandler sets on a successful
 * bind. On failure it toasts and resets the bind state.
 */
package app.login.binding

import android.widget.Toast

import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.login.BindAccountActivity

import toast.ToastMaker
import app.nettest.ResourceUtil

class SwitchAccountResultHandler(
    private val activity: BindAccountActivity
) : Function1<Boolean, Unit> {

    override fun invoke(switchAccountResult: Boolean) {
        if (switchAccountResult) {
            ToastMaker.makeText(
                AcceleratorApplication.getApplicationLike(),
                ResourceUtil.getString(R.string.bind_switch_account_succeed),
                Toast.LENGTH_SHORT
            ).apply {
                toast.show()
            }
            activity.setResult(20002)
            activity.finish()
        } else {
            ToastMaker.makeText(
                AcceleratorApplication.getApplicationLike(),
                ResourceUtil.getString(R.string.bind_switch_account_failed),
                Toast.LENGTH_SHORT
            )
                .apply {
                    toast.show()
                }
            activity.resetBindState()
        }
    }
}
