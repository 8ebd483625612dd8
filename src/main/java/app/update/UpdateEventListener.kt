/*
 * Callbacks for update events: progress, the panel shown or hidden, a message, success and error,
 * each with its UpdateState.
 */
package app.update

interface UpdateEventListener {

    fun onProgress(state: UpdateState, bytesWritten: Int, total: Int)

    fun onShow(state: UpdateState)

    fun onHide(state: UpdateState)

    fun onMessage(state: UpdateState, message: String)

    fun onSuccess(state: UpdateState)

    fun onError(state: UpdateState)

}
