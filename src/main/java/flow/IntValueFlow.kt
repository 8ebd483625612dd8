/*
 * A flow of Int whose collect returns at once, emitting no values.
 */
package flow

class IntValueFlow : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<in Int>) {}
}
