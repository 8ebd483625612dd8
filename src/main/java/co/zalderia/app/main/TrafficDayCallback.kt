/*
 * Receives the outcome of the VPN permission request started by MainActivity's connect control and
 * decides whether a connection may begin. When the remaining day traffic is used up, it resets the
 * connect state, shows the traffic dialog and reports the event.
 */
package co.zalderia.app.main

import android.os.Bundle
import co.zalderia.app.v2ray.V2RayConnectHelper
import com.alibaba.fastjson.JSONObject
import app.dialog.TrafficDayDialogFragment
import app.accelerator.vpn.TrafficDialogOpener
import app.report.StatFacade
import traffic.TrafficQuota

// Shows the day traffic dialog when no traffic is left, otherwise starts connecting.
class TrafficDayCallback(private val activity: MainActivity) : Function1<Boolean, Unit> {
    /**
     * A false argument ends the call; nothing is shown and no connection is started.
     */
    override fun invoke(isUseUp: Boolean) {
        if (!isUseUp) {
            return
        }

        // Zero or a negative remaining amount counts as used up, so a quota of 0 shows the dialog.
        if (TrafficQuota.getRemainingFlow() <= 0L) {
            // Resets the connect state to 0 so the connect control does not stay in a connecting
            // state while the dialog is open.
            V2RayConnectHelper.setConnectState(0)
            val dialog = TrafficDayDialogFragment()
            val args = Bundle()
            args.putBoolean("isUseUp", true)
            dialog.arguments = args
            dialog.moreClickAction = TrafficDialogOpener(activity)
            dialog.show(activity.supportFragmentManager, "TrafficDayDialog")
            val reportParams = JSONObject()
            reportParams.put("is_use_up", true)
            StatFacade.reportJson("traffic_dialog_show", reportParams)
        } else {
            activity.viewModel
            V2RayConnectHelper.chooseServerConnect()
        }
    }
}
