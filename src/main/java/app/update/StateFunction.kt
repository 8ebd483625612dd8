package app.update

import rx.functions.Action0

/**
 * Runs when a download has ended (kind 1 finished, 0 failed): the downloader may check and start
 * again.
 */
class StateFunction(private val downloader: UpgradeDownloader, private val kind: Int) : Action0 {
    override fun call() {
        downloader.logger.info("download ended, finished=${kind == 1}")
        downloader.checking = false
        downloader.downloadTask = null
    }
}
