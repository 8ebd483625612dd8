/*
 * Holds shared function values that return their input, true or null, or that take one to three
 * arguments and do nothing.
 */
package lambdas

/** Shared constant and no-op lambdas. */
object DefaultLambdas {
    private val identity: (Any?) -> Any? = { it }

    @JvmField
    val alwaysTrue: (Any?) -> Boolean = { true }

    private val returnNull: (Any?) -> Any? = { null }
    private val ignoreOneArg: (Any?) -> Unit = { _ -> }
    private val ignoreTwoArgs: (Any?, Any?) -> Unit = { _, _ -> }

    @JvmField
    val ignoreThreeArgs: (Any?, Any?, Any?) -> Unit = { _, _, _ -> }
}
