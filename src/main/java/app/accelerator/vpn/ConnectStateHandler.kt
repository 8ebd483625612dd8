/*
 * Reacts to connect-progress states sent to the main screen. It logs each state that differs from
 * the activity's pendingResultCode and stores states 1 to 3 there, so a repeat of the stored state
 * is ignored. States 1 and 2 only log progress hints. State 3 marks traffic as on and attaches the
 * activity to the connect helper's state observer, and state 5 marks traffic as off.
 */
package app.accelerator.vpn

import co.zalderia.app.main.MainActivity
import co.zalderia.app.v2ray.V2RayConnectHelper
import logholder.LogHolder
import logsink.LogSink

class ConnectStateHandler(private val activity: MainActivity) : Function1<Int?, Unit> {
  override fun invoke(state: Int?) {
    // A null state always gets past this check and is logged, but it changes nothing, because
    // every branch below needs a non-null value.
    if (state == null || activity.pendingResultCode != state) {
      activity.logger.info("connectingLinkLoadState ${state}")
      if (state != null && state == 1) {
        activity.pendingResultCode = state
        (LogHolder.current.p as LogSink).w(activity.logger.tag, "connectingLinkLoadState hint, Finding for the fastest service… progress=30", *arrayOf<Any>())
      } else if (state != null && state == 2) {
        activity.pendingResultCode = state
        (LogHolder.current.p as LogSink).w(activity.logger.tag, "connectingLinkLoadState hint, Connecting to the service… progress=60", *arrayOf<Any>())
      } else if (state != null && state == 3) {
        activity.pendingResultCode = state
        (LogHolder.current.p as LogSink).w(activity.logger.tag, "connectingLinkLoadState progress=100", *arrayOf<Any>())
        MainActivity.updateTrafficState(activity, true)
        V2RayConnectHelper.instance.stateObserver().attach(activity)
      } else if (state != null && state == 5) {
        // State 5 is not stored in pendingResultCode, so each later 5 is handled again. Other
        // states such as 4 are only logged.
        MainActivity.updateTrafficState(activity, false)
      }
    }
  }
}
