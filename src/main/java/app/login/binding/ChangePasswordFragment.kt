/*
 * Turns the shared login layout into a change-password screen by hiding the username row and the
 * second button, relabelling the first button and pre-filling the password from the stored user
 * record. A true value on signUpResultLiveData shows a success toast and calls onSuccess, which is
 * lateinit and must be set by the host before then.
 */
package app.login.binding

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.dialog.MultiClickListener
import app.about.LambdaObserver
import app.settings.AppCache
import co.zalderia.app.R
import co.zalderia.app.login.LoginViewModel
import co.zalderia.app.repository.entities.http.UserBean
import app.nettest.JsonUtil

class ChangePasswordFragment : LoginBaseFragment() {
  lateinit var loginViewModel: LoginViewModel

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

    // Only a true value reacts; a false value shows nothing and leaves the screen as it is.
    loginViewModel.signUpResultLiveData.observe(
      viewLifecycleOwner,
      LambdaObserver({ signInSucceed: Boolean ->
        if (signInSucceed) {
          Toast.makeText(
            requireContext(),
            R.string.change_password_success,
            Toast.LENGTH_LONG
          ).show()

          onSuccess.invoke()
        }
      }, 10)
    )

    binding.rlLoginUsernameItem.visibility = View.GONE
    binding.btnLoginBottomSecond.visibility = View.GONE
    binding.btnLoginBottomFirst.setText(R.string.confirm_change)

    // If no user is stored, the fallback UserBean supplies its default password to the field.
    binding.etLoginPasswordInput.setText(
      (JsonUtil.parseJson(
        AppCache.userStore.value?.decodeString("user", ""),
        UserBean::class.java
      ) ?: UserBean()).result.password
    )

    binding.btnLoginBottomFirst.setOnClickListener(MultiClickListener(this))
  }
  companion object {
    const val DEFAULT_FLAGS2 = 0
  }
}
