/*
 * Asks for VPN permission and reports the outcome to a listener. requestPermission stores the
 * listener, then answers true at once when VpnService.prepare needs no consent screen. Otherwise
 * it launches the system screen, whose result is checked with prepare again. Whenever permission
 * is held, key_vpn_permission=true is written to the config store.
 */
package app.accelerator.vpn

import android.net.VpnService
import androidx.activity.result.contract.ActivityResultContracts
import app.settings.AppCache
import co.zalderia.app.BaseFragmentActivity

class VpnPermissionHelper(
  private var activity: BaseFragmentActivity
) {
  @JvmField var onResult: Function1<Boolean, Unit>? = null
  /**
   * This is registered when the helper is built, because registerForActivityResult must be called
   * before the activity is started.
   */
  private val permissionLauncher = activity.registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) {
    if (VpnService.prepare(activity) == null) {
      AppCache.configStore.value?.encode("key_vpn_permission", true)
    }
    // The listener gets whether the permission was actually granted, as the stored flag does.
    onResult?.invoke(VpnService.prepare(activity) == null)
  }

  fun requestPermission(listener: Function1<Boolean, Unit>) {
    // A second request replaces the earlier listener, so only the latest one is told.
    onResult = listener
    val intent = VpnService.prepare(activity)
    if (intent == null) {
      AppCache.configStore.value?.encode("key_vpn_permission", true)
      onResult?.invoke(true)
    } else {
      permissionLauncher.launch(intent, null)
    }
  }
}
