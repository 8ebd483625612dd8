package app.login.binding

import android.view.View
import co.zalderia.app.login.BindAccountActivity

/**
 * Buttons of the bind screen: 0 closes it, any other id starts the Google sign-in.
 */
class BindAccountClickListener(
    private val activity: BindAccountActivity,
    private val clickType: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (clickType) {
            0 -> activity.finish()
            else -> BeginGoogleSignInAction(activity).invoke()
        }
    }
}
