package app.core

import co.zalderia.app.main.MainActivity
import co.zalderia.app.v2ray.V2RayConnectHelper

/**
 * The main screen's connect step: asks for the VPN consent through the activity's helper and, once
 * it is given, connects to the fastest server of the selected country.
 */
object AutoConnector {
    fun connect(activity: MainActivity) {
        activity.backPressCallback.requestPermission { granted ->
            if (granted) {
                V2RayConnectHelper.autoSelectServer()
            }
        }
    }
}
