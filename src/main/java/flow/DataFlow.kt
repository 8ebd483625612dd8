/*
 * A flow of nullable values whose collect returns without emitting any value.
 */
package flow

class DataFlow : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<in Any?>) {}
}
