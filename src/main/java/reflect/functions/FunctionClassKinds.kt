package reflect.functions

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind

/**
 * The kind of a function class (Function, SuspendFunction, KFunction, KSuspendFunction), from its
 * function type kind; UNKNOWN for any other kind.
 */
val FunctionClassDescriptor.functionKind: FunctionClassKind
    get() = FunctionClassKind.values().firstOrNull { it.name == functionTypeKind.classNamePrefix }
        ?: FunctionClassKind.UNKNOWN
