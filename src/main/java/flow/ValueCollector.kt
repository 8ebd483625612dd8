/*
 * A nullable-value collector; emit ignores each value and returns immediately.
 */
package flow

class ValueCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
