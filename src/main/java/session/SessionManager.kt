package session

import android.app.Activity
import app.accelerator.vpn.VpnNativeState
import logging.Logger2

/**
 * The signed-in session beyond the stored user (which the caller removes): on logout the
 * account's bound flag is cleared, so the next user does not start as bound.
 */
object SessionManager {
    private val logger = Logger2.getLogger(SessionManager::class.java.name)

    @JvmStatic
    fun onLogout(activity: Activity) {
        logger.info("onLogout ${activity.javaClass.simpleName}")
        VpnNativeState.setBindAccount(false)
    }
}
