/*
 * Bridges download task callbacks to the panel: each callback moves onto the main handler through
 * a one-item Observable, then acts on state.view. Success shows the view. Error sets an error
 * message, hides the view and reports the failure. Progress turns byte counts into a percent. The
 * StateFunction attached with doOnCompleted runs after the subscriber's onNext, given 1 on success
 * and 0 on error.
 */
package app.update

import logholder.LogHolder
import app.mainthread.MainHandlerHolder
import app.nettest.ResourceUtil
import app.report.StatFacade
import co.zalderia.app.R
import co.zalderia.app.net.download.SomeFileDownUpTask
import rx.Observable
import kotlin.math.roundToInt

class DownloadCallback(
    private val state: UpgradeDownloader,
    private val info: UpdateState
): SomeFileDownUpTask.TaskListener {

    override fun onSuccess(
        path: String,
        code: SomeFileDownUpTask.FileDownUpResultCode,
        message: String,
        count: Long
    ) {
        Observable.just("").observeOn(MainHandlerHolder.getHandler())
            .doOnCompleted(StateFunction(state, 1))
            .subscribe {
                // If showing the view throws, the install failure message is set, the view hidden
                // and the exception reported, so the subscriber itself never throws.
                try {
                    state.view.show(info)
                } catch (e: Exception) {
                    LogHolder.dispatcher.c(state.logger.tag, e)
                    info.showError(ResourceUtil.getString(R.string.install_failed_1))
                    state.view.hide(info)
                    StatFacade.reportUpdateError("installFailed1", e.message)
                }
            }
    }

    override fun onError(
        path: String,
        code: SomeFileDownUpTask.FileDownUpResultCode,
        e: Exception?,
        count: Long
    ) {
        Observable.just("").observeOn(MainHandlerHolder.getHandler())
            .doOnCompleted(StateFunction(state, 0))
            .subscribe {
                info.showError(ResourceUtil.getString(R.string.download_failed_1))
                state.view.hide(info)
                StatFacade.reportUpdateError("downloadFailed1", e?.message)
            }
    }

    override fun onProgress(path: String, current: Long, total: Long, force: Boolean) {
        Observable.just("").observeOn(MainHandlerHolder.getHandler()).subscribe {
            // Percent from bytes, for example 512 of 2048 gives 25; a total of 0 or less yields 0
            // and avoids a division by zero.
            val bytesWritten = if (total > 0) {
                (current.toFloat() / total * 100).roundToInt()
            } else {
                0
            }
            state.view.updateProgress(info, bytesWritten, 100)
        }
    }
}
