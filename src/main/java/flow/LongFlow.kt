/*
 * A flow of Long whose collect returns at once, emitting no values.
 */
package flow

class LongFlow : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<in Long>) {}
}
