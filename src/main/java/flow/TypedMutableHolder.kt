/*
 * A generic collector for any T; emit returns without using the value.
 */
package flow

class TypedMutableHolder<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {}
}
