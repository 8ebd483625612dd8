/*
 * Decides, for a class and one of its member functions, whether the member is kept.
 * AcceptAllFilter keeps every member. NotPlatformDependentFilter drops any member annotated with
 * the name held in PlatformDependentNames and keeps the rest. Neither implementation looks at the
 * class descriptor.
 */
package classifiers

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

// Helps to filter out declarations based on their annotations

interface ClassFilter {
    fun shouldInclude(classDescriptor: ClassDescriptor, member: SimpleFunctionDescriptor): Boolean

    object AcceptAllFilter : ClassFilter {
        override fun shouldInclude(classDescriptor: ClassDescriptor, member: SimpleFunctionDescriptor): Boolean {
            return true
        }
    }

    object NotPlatformDependentFilter : ClassFilter {
        override fun shouldInclude(classDescriptor: ClassDescriptor, member: SimpleFunctionDescriptor): Boolean {
            return !member.annotations.hasAnnotation(PlatformDependentNames.platformDependentName)
        }
    }
}
