/*
 * Declares class lookups: whether a name is a visible member under an FqName, the nested class
 * descriptors of an FqName, and resolution of a ClassId to a descriptor.
 */
package classifiers

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

interface ClassResolver {
    fun isVisibleMember(fqName: FqName, name: Name): Boolean
    fun getNestedClassIds(fqName: FqName): Collection<ClassDescriptor>
    fun resolveClass(classId: ClassId): ClassDescriptor
}
