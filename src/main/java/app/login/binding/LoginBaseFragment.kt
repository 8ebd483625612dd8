/*
 * Base for the login screens: it inflates the shared login layout, restores the
 * password-visibility toggle from the user store and offers minimum-length checks that warn with a
 * toast. Subclasses call super.onViewCreated first, which restores the toggle, and then adapt the
 * layout.
 */
package app.login.binding

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import base.BaseFragment
import app.settings.AppCache
import co.zalderia.app.R
import ui.report.FragmentLoginBinding

open class LoginBaseFragment : BaseFragment() {

  lateinit var binding: FragmentLoginBinding
  /**
   * Set by whoever creates the fragment; subclasses call it on success, and it throws if it was
   * never assigned.
   */
  lateinit var onSuccess: () -> Unit

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentLoginBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Restore the stored password visibility choice
    val isHidePassword = AppCache.userStore.value?.decodeBool("IS_HIDE_PASSWORD", false)
    if (isHidePassword == true) {
      binding.tbLoginPasswordEye.isChecked = true
      binding.etLoginPasswordInput.transformationMethod = PasswordTransformationMethod.getInstance()
    } else {
      binding.tbLoginPasswordEye.isChecked = false
      binding.etLoginPasswordInput.transformationMethod =
        HideReturnsTransformationMethod.getInstance()
    }
    binding.tbLoginPasswordEye.setOnCheckedChangeListener(PasswordEyeListener(this))
  }


  /**
   * Checks length only: "abc12" (5 characters) shows the toast and returns false, while "abc123"
   * (6) passes.
   */
  fun validatePassword(): Boolean {
    val iLength = binding.etLoginPasswordInput.text.length
    if (iLength < 6) {
      Toast.makeText(requireContext(), R.string.invalid_password, Toast.LENGTH_LONG).show()
      return false
    }
    return true
  }

  /**
   * Same six-character minimum as the password, checked against the username field.
   */
  fun validateUsername(): Boolean {
    val iLength = binding.etLoginUsernameInput.text.length
    if (iLength < 6) {
      Toast.makeText(requireContext(), R.string.invalid_username, Toast.LENGTH_LONG).show()
      return false
    }
    return true
  }
  companion object {
    const val DEFAULT_FLAGS = 0
  }
}
