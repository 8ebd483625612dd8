/*
 * When VpnNativeState.audited is set, switches the home bottom bar to its remaining background and
 * shows the remaining view. Otherwise nothing changes.
 */
package app.accelerator.vpn

import android.view.View
import co.zalderia.app.R
import co.zalderia.app.main.MainActivity

class ShowBottomBarAction(private val activity: MainActivity) : Function0<Unit> {
  override fun invoke() {
    if (VpnNativeState.audited) {
      activity.mBinding!!.homeBottomLayout.setBackgroundResource(R.drawable.bg_home_bottom_remaining)
      activity.mBinding!!.homeBottomRemainingView.visibility= View.VISIBLE
    }
  }
}
