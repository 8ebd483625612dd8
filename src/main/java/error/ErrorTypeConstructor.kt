/*
 * Models an unresolved type as a type constructor with no parameters or supertypes that cannot be
 * written in source. Its descriptor and built-ins come from the shared error class and error
 * module in ErrorUtils, and toString returns the precomputed debug name.
 */
package error

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.error.ErrorEntity
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils

class ErrorTypeConstructor(
	val kind: ErrorTypeKind,
	vararg val formatParams: String
) : TypeConstructor {
	/**
	 * Formatted once per instance: formatParams fill kind.debugMessage, which then fills
	 * ERROR_TYPE.debugText; too few params for its placeholders makes String.format throw.
	 */
	val debugName: String = String.format(
		ErrorEntity.ERROR_TYPE.debugText,
		String.format(kind.debugMessage, *formatParams)
	)

	override fun getParameters(): List<TypeParameterDescriptor> =
		emptyList()

	override fun getBuiltIns(): KotlinBuiltIns =
		ErrorUtils.INSTANCE.getErrorModule().getBuiltIns()

	override fun getSupertypes(): Collection<KotlinType> =
		emptyList()

	override fun isDenotable(): Boolean =
		false

	override fun getDeclarationDescriptor(): ClassifierDescriptor =
		ErrorUtils.INSTANCE.getErrorClass()

	override fun toString(): String =
		debugName

	override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeConstructor =
		this

}
