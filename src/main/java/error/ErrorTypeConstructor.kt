package error

import de.c1_2
import de.f0_2
import ee.e_2
import error.h_2
import kotlin.reflect.jvm.internal.impl.types.error.ErrorEntity
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind
import nc.g_2
import qc.n0_2

/**
 * Has no parameters and no supertypes, so refinement has nothing to change.
 */
class ErrorTypeConstructor(
	val kind: ErrorTypeKind,
	vararg val formatParams: String
) : c1_2 {
	/**
	 * The kind's message is formatted with formatParams first, then wrapped in the error-type
	 * text. Fewer params than placeholders makes String.format throw.
	 */
	val debugName: String = String.format(
		ErrorEntity.ERROR_TYPE.debugText,
		String.format(kind.debugMessage, *formatParams)
	)

	override fun getParameters(): List<n0_2> =
		emptyList()

	override fun q(): g_2 =
		nc.d_2.g

	override fun r(): Collection<f0_2> =
		emptyList()

	override fun s(): Boolean =
		false

	override fun t(): qc.d_2 =
		h_2.c

	override fun toString(): String =
		debugName

	override fun a(kotlinTypeRefiner: e_2): c1_2 =
		this

}
