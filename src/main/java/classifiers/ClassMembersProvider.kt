/*
 * Declares four lookups on a ClassDescriptor, each returning a collection: constructors as
 * KotlinType values, function names, the functions for one name, and nested classes as
 * ClassConstructorDescriptor values. Because getFunctions takes a name, a caller can list names
 * through getFunctionNames and then fetch the functions for each name. With EmptyMembersProvider,
 * every loop over these results runs zero times.
 */
package classifiers

import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

// Supplies additional members of a class; EmptyMembersProvider supplies none

interface ClassMembersProvider {
    fun getConstructors(classDescriptor: ClassDescriptor): Collection<KotlinType>
    fun getFunctionNames(classDescriptor: ClassDescriptor): Collection<Name>
    fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor>
    fun getNestedClasses(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor>

    object EmptyMembersProvider : ClassMembersProvider {
        override fun getConstructors(classDescriptor: ClassDescriptor): Collection<KotlinType> = emptyList()
        override fun getFunctionNames(classDescriptor: ClassDescriptor): Collection<Name> = emptyList()
        override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor> = emptyList()
        override fun getNestedClasses(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor> = emptyList()
    }
}
