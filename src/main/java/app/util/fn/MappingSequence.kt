/*
 * Lazily applies transform to each source element as it is pulled, with nothing cached. Each
 * iterator() call starts a fresh source iterator, and hasNext and exhaustion follow the source
 * exactly.
 */
package app.util.fn

class MappingSequence<T, R>(
    private val source: Sequence<T>,
    private val transform: Function1<T, R>
) : Sequence<R> {

    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {
            private val sourceIterator: Iterator<T> = source.iterator()

            override fun hasNext(): Boolean {
                return sourceIterator.hasNext()
            }

            override fun next(): R {
                val next = sourceIterator.next()
                return transform(next)
            }

        }
    }
}
