/*
 * Satisfies LockPolicy with lock and unlock calls that do nothing.
 */
package cache

object NoOpLock : LockPolicy {
    override fun lock() = Unit
    override fun unlock() = Unit
}
