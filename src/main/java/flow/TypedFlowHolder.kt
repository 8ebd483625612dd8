/*
 * A generic collector for any T whose emit discards each value.
 */
package flow

class TypedFlowHolder<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {}
}
