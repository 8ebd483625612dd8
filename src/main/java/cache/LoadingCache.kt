/*
 * Declares a callable from P to R; newLoadingCache builds these from a loader.
 */
package cache

public interface LoadingCache<P, R> : (P) -> R
