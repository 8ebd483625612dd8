package app.update

/**
 * The update view's side that the downloader registers with.
 */
interface Presenter {
    var downloadListener: DownloadStateListener?
}
