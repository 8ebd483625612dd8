package app.login.binding

import android.os.Bundle
import android.view.View
import app.dialog.MultiClickListener
import co.zalderia.app.login.LoginFragment

/**
 * The switch-account page: the login form without the sign-up button, whose login counts as a
 * switch (MultiClickListener of a LoginFragment). The backed-up user stays as it is.
 */
class SwitchAccountFragment : LoginFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.secondaryButton.visibility = View.GONE
        binding.primaryButton.setOnClickListener(MultiClickListener(this))
    }
}
