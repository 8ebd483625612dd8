/*
 * Adds login behaviour to LoginBaseFragment: it gets a fragment-scoped LoginViewModel, gives the
 * two buttons FragmentClickListeners with states 0 and 1, and on a true login result shows a toast
 * and calls onSuccess.
 */
package co.zalderia.app.login

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.login.binding.FragmentClickListener
import app.login.binding.LoginBaseFragment
import co.zalderia.app.R

open class LoginFragment : LoginBaseFragment() {
    lateinit var loginViewModel: LoginViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginViewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        binding.primaryButton.setOnClickListener(FragmentClickListener(this, DEFAULT_STATE))
        binding.secondaryButton.setOnClickListener(FragmentClickListener(this, 1))
        // Tied to viewLifecycleOwner, so delivery stops once the view is destroyed; false or null
        // values are ignored.
        loginViewModel.loginResultLiveData.observe(viewLifecycleOwner) {
            if (it == true) {
                Toast.makeText(requireContext(), R.string.login_success, Toast.LENGTH_LONG).show()
                onSuccess.invoke()
            }
        }
    }

    companion object {
        private const val DEFAULT_STATE = 0
    }
}
