/*
 * A single shared zero-argument function object whose invoke always returns null.
 */
package flow

object NullLambda : () -> Any? {
    override fun invoke(): Nothing? = null
}
