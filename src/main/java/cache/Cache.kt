package cache

/**
 * A cache made by [CacheBuilder.newCache].
 */
interface Cache<K, V>
