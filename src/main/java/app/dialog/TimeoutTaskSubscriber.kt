/*
 * Receives the single tick of the Rx timer scheduled after a successful temporary connection. On
 * either a tick or an error it ends the session through
 * TemporaryConnectManager.onTemporaryConnectTimeout(), then logs and reports the milliseconds
 * elapsed since mTemporaryConnectTime under the manager's eventTag.
 */
package app.dialog

import android.util.Log
import app.report.StatFacade

internal class TimeoutTaskSubscriber: rx.Subscriber<Long>() {
    override fun onCompleted() {
    }

    /**
     * Delivered on the main thread by observeOn; for example, a 30-minute duration gives realTime
     * near 1800000.
     */
    override fun onNext(t: Long) {
        TemporaryConnectManager.onTemporaryConnectTimeout();
        val eventReport = "realTime=${System.currentTimeMillis() - TemporaryConnectManager.mTemporaryConnectTime}"
        TemporaryConnectManager.logger.info("scheduleTemporaryConnectTimeoutTask() onCompleted, $eventReport")
        StatFacade.reportTemporaryConnect("scheduleTemporaryConnectTimeoutCompleted", TemporaryConnectManager.eventTag,eventReport);
    }

    /**
     * Errors take the same ending path, and the report also carries the stack trace.
     */
    override fun onError(e: Throwable?) {
        TemporaryConnectManager.onTemporaryConnectTimeout();
        val eventReport = "realTime=${System.currentTimeMillis() - TemporaryConnectManager.mTemporaryConnectTime} e=${Log.getStackTraceString(e)}"
        TemporaryConnectManager.logger.e("scheduleTemporaryConnectTimeoutTask() onError: $eventReport")

        StatFacade.reportTemporaryConnect("scheduleTemporaryConnectTimeoutError", TemporaryConnectManager.eventTag,eventReport);
    }
}
