/*
 * A generic collector for any T; emit returns without using the value.
 */
package flow

class TypedBuffer<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {}
}
