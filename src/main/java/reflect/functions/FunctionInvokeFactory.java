package reflect.functions;

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor;
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionInvokeDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;

/**
 * Makes the invoke function of a function class through kotlin-reflect's
 * FunctionInvokeDescriptor.Factory (a static field that Kotlin code can't name: its nested class
 * of the same name hides it).
 */
public final class FunctionInvokeFactory {
    private FunctionInvokeFactory() {
    }

    public static FunctionDescriptor create(FunctionClassDescriptor functionClass, boolean isSuspend) {
        return FunctionInvokeDescriptor.Factory.create(functionClass, isSuspend);
    }
}
