/*
 * Declares a flow: collect pushes values of T into the collector it is given.
 */
package flow

interface Flow<T> {
    public suspend fun collect(collector: FlowCollector<in T>)
}
