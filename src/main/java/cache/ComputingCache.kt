/*
 * Names a function type from P to R, so implementations are callable.
 */
package cache

interface ComputingCache<P, R> : (P) -> R
