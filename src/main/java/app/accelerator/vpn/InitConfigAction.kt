/*
 * Fills the home screen from remote configuration. Text from the config repository goes into the
 * drive and ticket-hint labels. URLs from UrlHelper wire up the title explain button, two embedded
 * web pages and the underlined traffic explain link. Each value is looked up with its own call and
 * skipped when null. mBinding must already be set, or the !! calls throw.
 */
package app.accelerator.vpn

import android.graphics.Paint
import android.view.View
import co.zalderia.app.main.MainActivity
import logholder.LogHolder
import logsink.LogSink

class InitConfigAction(private val activity: MainActivity) : Function0<Unit> {
  override fun invoke() {
    (LogHolder.current.p as LogSink).w(activity.logger.tag, "initConfig()", *arrayOf<Any>())
    var str =
      VpnNativeState.configRepository().config().acquireText()
        ?.drive
    // Null text leaves the label as the layout defined it.
    if (str != null) {
      activity.mBinding!!.tvDrive.text = str
    }

    str =  VpnNativeState.configRepository().config().acquireText()
        ?.haveTicketTint
    if (str != null) {
      activity.mBinding!!.tvHaveTicketTint.text = str
    }

    var str2 = UrlHelper.acquireUrl2(
      VpnNativeState
    )
        ?.homeExplainUrl
    if (str2 != null) {
      // An empty URL is only logged, and the button's visibility and click handler stay as they
      // were.
      if (str2.isEmpty()) {
        (LogHolder.current.p as LogSink).w(activity.logger.tag, "initHomeTitleExplainButton() no Url, url=%s", *arrayOf<Any>(str2))
      } else {
        activity.mBinding!!.homeTitleExplainButton.visibility =  View.VISIBLE
        activity.mBinding!!.homeTitleExplainButton.setOnClickListener(WebLinkClickListener(activity, str2, 1))
      }
    }
    str2 =  UrlHelper.acquireUrl2(
      VpnNativeState
    )?.homeInsetWebUrl
    if (str2 != null) {
      // The embedded pages have no emptiness check, so an empty URL is still passed to
      // showWebPage, unlike the button and link cases.
      activity.showWebPage(str2, activity.mBinding!!.homeInsetWebviewContainer, "homeInsetWebUrl")
    }
    str2 =  UrlHelper.acquireUrl2(
      VpnNativeState
    )?.homeMiddleWebUrl
    if (str2 != null) {
      activity.showWebPage(str2, activity.mBinding!!.homeMiddleWebviewContainer, "homeMiddleWebUrl")
    }
    str2 =  UrlHelper.acquireUrl2(
      VpnNativeState
    )?.homeTrafficExplainWebUrl
    if (str2 != null) {
      if (str2.isEmpty()) {
        (LogHolder.current.p as LogSink).w(activity.logger.tag, "initHomeTrafficExplainText() no Url, url=%s", *arrayOf<Any>(str2))
      } else {
        activity.mBinding!!.tvHomeTrafficExplain.visibility =  View.VISIBLE
        // Assigning flags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched on again on the next line.
        activity.mBinding!!.tvHomeTrafficExplain.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        activity.mBinding!!.tvHomeTrafficExplain.paint.isAntiAlias = true
        activity.mBinding!!.tvHomeTrafficExplain.setOnClickListener(WebLinkClickListener(activity, str2, 0))
      }
    }
  }
}
