package app.update

/**
 * Callbacks for download start, finish and cancellation, each with its state.
 */
interface DownloadStateListener {
    fun onStart(state: UpdateState)

    fun onFinish(state: UpdateState)

    fun onCancel(state: UpdateState)
}
