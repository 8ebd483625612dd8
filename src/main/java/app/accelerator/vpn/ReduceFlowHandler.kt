/*
 * For a non-null flow entry, attaches the activity to the flow observer, shows the V2Ray service
 * notification and starts the VPN service. Null is ignored, and the entry's fields are never read.
 */
package app.accelerator.vpn

import co.zalderia.app.main.MainActivity
import com.belvetec.ang.dto.ReduceFlowEntry
import com.belvetec.ang.service.V2RayServiceManager

class ReduceFlowHandler(val activity: MainActivity) : Function1<ReduceFlowEntry?, Unit> {
  override fun invoke(entry: ReduceFlowEntry?) {
    if (entry!=null){
      VpnNativeState.flowObserver().attach(activity)
      V2RayServiceManager.showNotification(activity,true)
      activity.startVpnService()
    }
  }
}
