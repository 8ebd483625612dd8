/*
 * A collector of nullable values whose emit discards each value unchanged.
 */
package flow

class ItemCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
