package reflect.functions

import cache.CacheBuilder
import com.google.common.collect.w_2
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import scopes.MemberScopeBase

/**
 * Supplies the constructors of synthetic function classes.
 */
class FunctionClassMemberScope(storageManager: CacheBuilder, functionClass: FunctionClassDescriptor) :
    MemberScopeBase(storageManager, functionClass) {

    override fun getConstructors(): List<e_2> {
        val functionKind: FunctionClassKind = (containingClass as FunctionClassDescriptor).functionKind
        // Only Function and SuspendFunction get a constructor, and the boolean marks the suspend
        // one. Every other kind gets none.
        return if (functionKind === FunctionClassKind.Function) {
            w_2.A(Clock.createFunctionClass(containingClass as FunctionClassDescriptor, false))
        } else if (functionKind === FunctionClassKind.SuspendFunction) {
            w_2.A(Clock.createFunctionClass(containingClass as FunctionClassDescriptor, true))
        } else emptyList()
    }
}
