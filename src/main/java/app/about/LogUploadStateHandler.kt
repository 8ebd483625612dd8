/*
 * Tracks an about/upload event for each result code, then posts a LogUploadStateRunnable carrying
 * that code to the activity's handler.
 */
package app.about

import analytics.Analytics
import co.zalderia.app.about.AboutActivity

class LogUploadStateHandler(private val activity: AboutActivity) : Function1<Int, Unit> {
    override fun invoke(code: Int) {
        Analytics.EventTracker.trackEvent("about", "upload")
        activity.handler.post(LogUploadStateRunnable(activity,code))
    }

}
