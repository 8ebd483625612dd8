/*
 * Abstracts locking as paired lock and unlock calls; initialState is zero.
 */
package cache

interface LockPolicy {
    fun lock()

    fun unlock()

    companion object {
        const val initialState: Int = 0
    }
}
