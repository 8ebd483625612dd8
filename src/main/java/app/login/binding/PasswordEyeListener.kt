package app.login.binding

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import app.settings.AppCache

/**
 * The password eye of the login pages: checked shows the password as dots, unchecked in plain
 * text. The choice is stored under "IS_HIDE_PASSWORD", which LoginBaseFragment restores.
 */
class PasswordEyeListener(private val fragment: LoginBaseFragment) : CompoundButton.OnCheckedChangeListener {

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    val input = fragment.binding.etLoginPasswordInput
    input.transformationMethod = if (isChecked) {
      PasswordTransformationMethod.getInstance()
    } else {
      HideReturnsTransformationMethod.getInstance()
    }
    input.setSelection(input.text.length)
    AppCache.userStore.value?.encode("IS_HIDE_PASSWORD", isChecked)
  }
}
