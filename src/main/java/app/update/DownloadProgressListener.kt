/*
 * A panel that can also show download progress as a part of a total.
 */
package app.update

interface DownloadProgressListener: DialogVisibility {
    fun updateProgress(state: UpdateState, bytesWritten: Int, total: Int)
}
