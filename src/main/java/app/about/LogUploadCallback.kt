package app.about

/**
 * The log upload's progress: onStart when the zip goes up, onProgress in percent, onComplete with
 * the outcome, onError when the zip could not be made or the upload failed.
 */
interface LogUploadCallback {
    fun onComplete(success: Boolean)
    fun onStart()
    fun onProgress(progress: Int)
    fun onError(exception: Throwable?)
}
