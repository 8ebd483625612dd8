/*
 * Callback that forwards each received integer unchanged to the activity's setConnectionState.
 */
package app.accelerator.vpn

import co.zalderia.app.main.MainActivity

class IndexSelectionListener(private val activity: MainActivity) :
    (Int) -> Unit {
    override fun invoke(it: Int) {
        activity.setConnectionState(it)
    }
}
