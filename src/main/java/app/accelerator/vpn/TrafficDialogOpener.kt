/*
 * No-argument callback that calls the activity's showExchange with the key "traffic_dialog".
 */
package app.accelerator.vpn

import co.zalderia.app.main.MainActivity

class TrafficDialogOpener(private val activity: MainActivity) :
    () -> Unit {
    override fun invoke() {
        activity.showExchange("traffic_dialog")
    }
}
