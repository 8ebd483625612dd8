@file:JvmName("LiveDataUtils")

package ext

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

/**
 * Runs the action each time the value turns true while the owner is active.
 */
@JvmName("observe")
fun LiveData<Boolean>.observeWith(owner: LifecycleOwner, action: () -> Unit) {
    observe(owner) { if (it == true) action() }
}
