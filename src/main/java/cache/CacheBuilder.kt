/*
 * Declares a factory for caches and callable wrappers around mappers, loaders and suppliers;
 * withDefault pairs a nullable supplier with a non-null fallback, and retryWhen combines a
 * supplier, a stopper taking a Boolean, and a listener.
 */
package cache

interface CacheBuilder {
    fun <K, V> newCache(

    ): Cache<K, V>

    fun <K, V> newMapCache(

    ): MapCache<K, V>

    fun <K, R> newMapper(
        mapper: (K) -> R
    ): ComputingCache<K, R?>

    fun <K, V> newLoadingCache(
        loader: (K) -> V
    ): LoadingCache<K, V>

    fun <T> newValueLoader(supplier: () -> T): ValueLoader<T>

    fun <T> newValueSupplier(supplier: () -> T?): ValueSupplier<T?>

    fun <T> withDefault(supplier: () -> T?, defaultValue: T): ValueSupplier<T>

    fun <T> retryWhen(
        supplier: () -> T?,
        stopper: (Boolean) -> T?,
        listener: (T?) -> Unit
    ): ValueSupplier<T?>
}
