/*
 * Implements LockPolicy by forwarding lock and unlock to the wrapped Lock, which defaults to a new
 * ReentrantLock.
 */
package cache

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class DefaultLock @JvmOverloads constructor(
    @JvmField val lock: Lock = ReentrantLock(),
) : LockPolicy {

    override fun lock() = lock.lock()

    override fun unlock() = lock.unlock()

}
