/*
 * Declares a no-argument callable returning T; withDefault and retryWhen return these.
 */
package cache

interface ValueSupplier<T> : () -> T
