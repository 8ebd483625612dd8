/*
 * Passes each Boolean it receives to ProxyAppActivity.refreshSelection for the stored activity.
 */
package app.proxyapp

import co.zalderia.app.proxyapp.ProxyAppActivity

class ProxyVisibilityHandler(val activity: ProxyAppActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {

        ProxyAppActivity.refreshSelection(activity, value)
    }
}
