/*
 * Shows or hides the ticket overlay. The activity's trafficDialogShown flag records a show, so
 * only a hide that follows a show refreshes flow and traffic through VpnNativeState. Repeated
 * hides do nothing more.
 */
package app.accelerator.vpn

import android.net.Uri
import android.view.View
import co.zalderia.app.main.MainActivity
import com.facebook.drawee.backends.pipeline.Fresco
import logholder.LogHolder
import logsink.LogSink

class TicketLayoutHandler(private val activity: MainActivity) : Function1<Boolean, Unit> {
  override fun invoke(show: Boolean) {
    activity.logger.info( "showTicketLayout() show=$show")
    // The animated loading controller is built on the first call and reused after that.
    if (activity.mBinding!!.ticketLoadingView.controller == null) {
      activity.mBinding!!.ticketLoadingView.controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse("asset:///ticket_loading.webp")).setAutoPlayAnimations(true).build()
    }
    activity.mBinding!!.ticketLayout.visibility= if (show) View.VISIBLE else View.GONE
    if (show) {
      activity.trafficDialogShown = true
    } else if (activity.trafficDialogShown) {
      activity.trafficDialogShown = false
      (LogHolder.current.p as LogSink).w(activity.logger.tag, "onRefreshFlow()", *arrayOf<Any>())
      VpnNativeState.refreshFlow()
      VpnNativeState.refreshTraffic()
    }
  }
}
