/*
 * Open base activity whose onCreate calls Analytics.start with itself once the base setup has run,
 * so every subclass starts analytics.
 */
package co.zalderia.app.firebase.analytics

import analytics.Analytics
import android.annotation.SuppressLint
import android.os.Bundle
import com.dalbemex.chameleon.appbase.BaseActivity

open class AnalyticsActivity : BaseActivity() {

  @SuppressLint("MissingPermission")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Analytics.start(this)
  }
}
