/*
 * Fills the bind screen's explain text from the text bean returned by the VPN bridge API, and
 * keeps the current text when the bean or its bindAccountExplain is null.
 */
package app.login.binding

import co.zalderia.app.login.BindAccountActivity

import app.accelerator.vpn.VpnNativeState

class BindExplainTextAction(
    private val activity: BindAccountActivity
) : Function0<Unit> {

    override fun invoke() {
        val bean = VpnNativeState.bridge().api().acquireText()
        when {
            bean != null -> {
                val text = bean.bindAccountExplain
                if (null != text) {
                    activity.binding.explainText.text = text
                }
            }
        }
    }
}
