package app.login.binding

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.about.LambdaObserver
import app.dialog.MultiClickListener
import co.zalderia.app.R
import co.zalderia.app.login.LoginViewModel

open class LoginFragment : LoginBaseFragment() {
  lateinit var loginViewModel: LoginViewModel

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
    binding.btnLoginBottomSecond.visibility = View.GONE
    binding.btnLoginBottomFirst.setText(R.string.log_in)


    binding.btnLoginBottomFirst.setOnClickListener(MultiClickListener(this))


    loginViewModel.loginResultLiveData.observe(
      viewLifecycleOwner,
      LambdaObserver({ signInSucceed: Boolean ->
        if (signInSucceed) {
          Toast.makeText(requireContext(), R.string.login_success, Toast.LENGTH_LONG).show()

          onSuccess.invoke()
        }
      }, 13)
    )
  }
  companion object {
    const val DEFAULT_FLAGS4 = 0
  }
}
