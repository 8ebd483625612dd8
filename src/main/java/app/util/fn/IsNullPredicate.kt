/*
 * Reports true only for null input, as a single shared stateless predicate.
 */
package app.util.fn

object IsNullPredicate : Function1<Any?, Boolean> {

    override fun invoke(p1: Any?): Boolean {
        return p1 == null
    }
}
