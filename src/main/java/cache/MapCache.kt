package cache

/**
 * A map-backed cache made by [CacheBuilder.newMapCache].
 */
interface MapCache<K, V>
