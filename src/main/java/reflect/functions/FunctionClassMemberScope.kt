/*
 * Member scope for a function class descriptor whose constructor list depends on the class's
 * function kind. A plain Function kind gets one descriptor from FunctionInvokeFactory with the
 * flag false. A SuspendFunction kind gets one with the flag true, and every other kind gets an
 * empty list.
 */
package reflect.functions

import cache.CacheBuilder
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import scopes.MemberScopeBase

class FunctionClassMemberScope(storageManager: CacheBuilder, functionClass: FunctionClassDescriptor) :
    MemberScopeBase(storageManager, functionClass) {

    override fun getConstructors(): List<FunctionDescriptor> {
        // The cast assumes containingClass is the FunctionClassDescriptor given to the
        // constructor; a fresh list and descriptor are built on every call.
        val functionKind: FunctionClassKind = (containingClass as FunctionClassDescriptor).functionKind
        return if (functionKind === FunctionClassKind.Function) {
            listOf(FunctionInvokeFactory.create(containingClass as FunctionClassDescriptor, false))
        } else if (functionKind === FunctionClassKind.SuspendFunction) {
            listOf(FunctionInvokeFactory.create(containingClass as FunctionClassDescriptor, true))
        } else emptyList()
    }
}
