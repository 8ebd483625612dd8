/*
 * A collector whose emit always throws NullPointerException, whatever value it receives.
 */
package flow

class ThrowingCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        throw NullPointerException()
    }
}
