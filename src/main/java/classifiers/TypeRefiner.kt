/*
 * The ClassId is passed alongside the type so an implementation can vary its result per class;
 * IdentityTypeRefiner ignores that ClassId.
 */
package classifiers

import kotlin.reflect.jvm.internal.impl.name.ClassId
import types.ComputedType

// Adjusts a computed type; IdentityTypeRefiner returns it unchanged

interface TypeRefiner {
    fun refineType(classId: ClassId, computedType: ComputedType): ComputedType

    object IdentityTypeRefiner : TypeRefiner {
        override fun refineType(classId: ClassId, computedType: ComputedType): ComputedType {
            return computedType
        }
    }
}
