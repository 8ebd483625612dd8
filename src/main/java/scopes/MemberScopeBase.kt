package scopes

import cache.CacheBuilder
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor

/**
 * The member scope of one class; a subclass supplies its constructors.
 */
abstract class MemberScopeBase(
    protected val storageManager: CacheBuilder,
    protected val containingClass: ClassDescriptor
) {
    abstract fun getConstructors(): List<FunctionDescriptor>
}
