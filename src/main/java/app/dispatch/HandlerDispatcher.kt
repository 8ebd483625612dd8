/*
 * Keeps every resumption on the handler's message queue: dispatch posts the block as a Runnable,
 * and delay posts a Runnable with postDelayed that resumes the continuation and is withdrawn if
 * the coroutine is cancelled first.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Runs coroutines on the handler's thread. With invokeImmediately, a coroutine already on that
 * thread goes on at once instead of being posted.
 */
@OptIn(InternalCoroutinesApi::class)
class HandlerDispatcher(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : AbstractMainDispatcher() {

    /**
     * The immediate variant shares the handler and name; it is built only when first asked for,
     * and an instance that already runs immediately returns itself.
     */
    override val immediate: HandlerDispatcher by lazy {
        if (invokeImmediately) this else HandlerDispatcher(handler, name, true)
    }

    /**
     * For example, with invokeImmediately true and the caller already on the handler's looper,
     * this is false, so the block runs in place instead of being posted.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { continuation.resume(Unit) }
        handler.postDelayed(block, timeMillis)
        // Cancelling the coroutine removes the pending Runnable from the handler, so the resume no
        // longer fires after the delay.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }

    override fun toString(): String = name ?: handler.toString()
}
