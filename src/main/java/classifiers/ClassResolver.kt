package classifiers

import descriptors.ClassDescriptor
import names.ClassId
import names.FqName
import names.Name

/**
 * resolveClass is declared non-null, so a failed lookup cannot come back as null.
 */
interface ClassResolver {
    fun isVisibleMember(fqName: FqName, name: Name): Boolean
    fun getNestedClassIds(fqName: FqName): Collection<ClassDescriptor>
    fun resolveClass(classId: ClassId): ClassDescriptor
}
