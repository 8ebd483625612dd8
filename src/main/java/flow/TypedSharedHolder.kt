/*
 * A collector generic in T; emit ignores its value and returns.
 */
package flow

class TypedSharedHolder<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {}
}
