/*
 * A generic collector for any T; emit returns without using the value.
 */
package flow

class TypedStateHolder<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {}
}
