package app.login.binding

import android.view.View
import co.zalderia.app.login.LoginCompoundActivity
import co.zalderia.app.login.LoginFragment

/**
 * Buttons of the login page: 0 logs in with the typed username and password (checked as
 * MultiClickListener checks them; not a switch), any other id opens the sign-up page (whose success
 * LoginCompoundActivity passes on).
 */
class FragmentClickListener(
    private val fragment: LoginFragment,
    private val clickType: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (clickType) {
            0 -> if (fragment.validateUsername() && fragment.validatePassword()) {
                val username = fragment.binding.usernameEdit.text.toString()
                val password = fragment.binding.passwordEdit.text.toString()
                fragment.loginViewModel.login(username, password, false)
            }
            else -> LoginCompoundActivity.start(fragment.requireActivity(), LoginCompoundActivity.PageType.SIGN_UP)
        }
    }
}
