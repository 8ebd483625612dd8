package app.update

/**
 * What the panels' buttons ask of the downloader, each with its state: stop the download, check
 * and start it, install it.
 */
interface DownloadStateListener {
    fun stopDownload(state: UpdateState)

    fun startCheckDownload(state: UpdateState)

    fun startInstall(state: UpdateState)
}
