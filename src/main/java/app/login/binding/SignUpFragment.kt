/*
 * Sign-up screen on the shared login layout. It hides the second button and labels the first as
 * sign up. A true signUpResultLiveData value shows a success toast and calls onSuccess. Unlike the
 * change-password screen it keeps the username row and leaves the password field empty.
 */
package app.login.binding

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.about.LambdaObserver
import app.dialog.MultiClickListener
import co.zalderia.app.R
import co.zalderia.app.login.LoginViewModel

class SignUpFragment : LoginBaseFragment() {
  lateinit var loginViewModel: LoginViewModel

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // ViewModelProvider(this) scopes the view model to this fragment, so it is not shared with the
    // activity or other fragments.
    loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

    loginViewModel.signUpResultLiveData.observe(
      viewLifecycleOwner,
      LambdaObserver({ signInSucceed: Boolean ->
        if (signInSucceed) {
          Toast.makeText(requireContext(), R.string.sign_up_success, Toast.LENGTH_LONG)
            .show()

          onSuccess.invoke()
        }
      }, 12)
    )
    binding.btnLoginBottomSecond.visibility = View.GONE
    binding.btnLoginBottomFirst.setText(R.string.sign_up)

    binding.btnLoginBottomFirst.setOnClickListener(MultiClickListener(this))
  }
  companion object {
    const val DEFAULT_FLAGS3 = 0
  }
}
