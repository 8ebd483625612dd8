/*
 * Lazily yields only the source elements for which predicate returns true, pulling from the source
 * just far enough to find the next match.
 */
package app.util.fn

class FilteringSequence<T>(
    private val source: Sequence<T>,
    private val predicate: Function1<T, Boolean>
) : Sequence<T> {

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            private val sourceIterator: Iterator<T> = source.iterator()
            private var state = -1 // -1: computeNext 0: return false 1: return true
            private var nextItem: T? = null

            private fun computeNext() {
                while (sourceIterator.hasNext()) {
                    val next = sourceIterator.next()
                    if (predicate(next)) {
                        state = 1
                        nextItem = next
                        return
                    }
                }
                state = 0
            }

            override fun hasNext(): Boolean {
                // hasNext pulls only when the state is -1, so calling it repeatedly without next
                // does not skip elements.
                if (state == -1) computeNext()
                return state == 1
            }

            override fun next(): T {
                if (state == -1) computeNext()
                if (state == 0) throw NoSuchElementException()
                val result = nextItem
                // Clearing the item and resetting the state makes the next call pull afresh; for
                // source 1, 2, 3 with an odd-number predicate, the second hasNext skips 2 and
                // stops at 3.
                nextItem = null
                state = -1
                @Suppress("UNCHECKED_CAST")
                return result as T
            }


        }
    }
}
