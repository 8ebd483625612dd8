/*
 * Shows the home notification banner when the config text has a non-empty homeNotification. It
 * sets the banner's text and menu click handler, makes it visible and animates it in. The link
 * view under it is shown with a click handler only when homeNotificationWebUrl is non-empty, and
 * hidden otherwise.
 */
package app.accelerator.vpn

import android.view.View
import android.view.animation.DecelerateInterpolator
import app.ui.ActionClickListener
import co.zalderia.app.main.MainActivity

class ShowHomeNotificationAction(private val activity: MainActivity) : Function0<Unit> {
    override fun invoke() {
        val configText = VpnNativeState.configRepository().config().acquireText()
        if (configText!=null){
          val homeNotification = configText.homeNotification
            if (homeNotification != null && homeNotification.isNotEmpty()) {
              activity.mBinding!!.tvHomeNotification.text = homeNotification
              activity.mBinding!!.homeNotificationButton.setOnClickListener(MainMenuClickListener(activity, 17))
              activity.mBinding!!.clHomeNotificationLayout.visibility= View.VISIBLE
              // The layout starts at 70% scale and 30% alpha, then grows to full size and opacity
              // over 300 ms after a 200 ms delay. setListener(null) clears any listener left by an
              // earlier animation on the same view.
              activity.mBinding!!.clHomeNotificationLayout.scaleX = 0.7f
              activity.mBinding!!.clHomeNotificationLayout.scaleY = 0.7f
              activity.mBinding!!.clHomeNotificationLayout.alpha = 0.3f
              activity.mBinding!!.clHomeNotificationLayout.animate().setStartDelay(200L).scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                .setInterpolator(DecelerateInterpolator()).setListener(null).setDuration(300L).start()

              val url = UrlHelper.acquireUrl2(VpnNativeState)?.homeNotificationWebUrl
              // A null result from acquireUrl2 is treated like an empty URL, so the link view is
              // hidden.
              if (url.isNullOrEmpty()) {
                activity.mBinding!!.homeNotificationLinkView.visibility= View.GONE
              } else {
                activity.mBinding!!.homeNotificationLinkView.visibility= View.VISIBLE
                activity.mBinding!!.homeNotificationLinkView.setOnClickListener(ActionClickListener(activity, url))
              }
            }
        }
    }
}
