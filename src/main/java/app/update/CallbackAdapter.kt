package app.update

import app.nettest.ResourceUtil
import app.report.StatFacade
import co.zalderia.app.R
import logholder.LogHolder
import rx.functions.Action1

/**
 * The error end of the downloader's checks: 0 the MD5 check or download start, 1 the check before
 * installing. Either is reported and shown, and the downloader may check again.
 */
class CallbackAdapter(
    private val downloader: UpgradeDownloader,
    private val state: UpdateState,
    private val kind: Int
) : Action1<Throwable> {

    override fun call(e: Throwable) {
        LogHolder.dispatcher.c(downloader.logger.tag, e)
        downloader.checking = false
        if (kind == 0) {
            StatFacade.reportUpdateError("downloadFailed1", e.message)
            state.showError(ResourceUtil.getString(R.string.download_failed_1))
        } else {
            StatFacade.reportUpdateError("installFailed1", e.message)
            state.showError(ResourceUtil.getString(R.string.install_failed_1))
        }
    }
}
