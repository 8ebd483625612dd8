/*
 * A Long flow; collect never calls the collector and returns immediately.
 */
package flow

class LongValueFlow : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<in Long>) {}
}
