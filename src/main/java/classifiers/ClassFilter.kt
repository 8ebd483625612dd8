package classifiers

import descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.g_2

// Helps to filter out declarations based on their annotations

interface ClassFilter {
    fun shouldInclude(classDescriptor: ClassDescriptor, member: g_2): Boolean

    /**
     * Keeps every member, whatever its annotations.
     */
    object AcceptAllFilter : ClassFilter {
        override fun shouldInclude(classDescriptor: ClassDescriptor, member: g_2): Boolean {
            return true
        }
    }

    /**
     * Drops any member annotated with kotlin.internal.PlatformDependent; every other member
     * passes.
     */
    object NotPlatformDependentFilter : ClassFilter {
        override fun shouldInclude(classDescriptor: ClassDescriptor, member: g_2): Boolean {
            return !member.annotations.t0(PlatformDependentNames.platformDependentName)
        }
    }
}
