/*
 * A flow of nullable values whose collect returns without emitting anything.
 */
package flow

class ElementFlow : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<in Any?>) {}
}
