/*
 * Declares a no-argument callable returning T; newValueLoader builds these from a supplier.
 */
package cache

interface ValueLoader<T> : () -> T
