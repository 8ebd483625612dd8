/*
 * Declares a receiver of values; emit is suspending and handles one value.
 */
package flow

public interface FlowCollector<T> {
    public suspend fun emit(value: T)
}
