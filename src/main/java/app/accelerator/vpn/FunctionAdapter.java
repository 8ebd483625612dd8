/*
 * Wraps one Kotlin Function1 so it can serve as a java.util.function Function or an RxJava
 * Action1. Both methods pass the argument unchanged to the wrapped function; apply returns its
 * result cast by kind, while call drops it. The caller picks kind, so it must match what the
 * function returns, or apply's cast throws ClassCastException. A null function is not caught at
 * construction but fails the null check on every call.
 */
package app.accelerator.vpn;

import co.zalderia.app.main.MainViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import rx.Observable;
import rx.functions.Action1;
import java.util.function.Function;

// Fused function helpers (shared state in [function], per-site behavior in [kind]).
public final class FunctionAdapter implements Function, Action1 {

    // Selects which forwarding variant runs.
    public final int kind;

    // The wrapped function every callback forwards to.
    public final Function1 function;

    /**
     * Any int is accepted; values without a matching case fall to the default branches.
     */
    public FunctionAdapter(Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    /**
     * Kinds 1 and 3 cast the result to List and kind 5 to Observable. Kind 7 and every other kind
     * cast it to Boolean. A null result passes any of these casts.
     */
    @Override
    public Object apply(Object object) {
        switch (kind) {
        case 1: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            List list = (List) function1.invoke(object);
            return list;
        }
        case 3: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            List list = (List) function1.invoke(object);
            return list;
        }
        case 5: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            return (Observable) function1.invoke(object);
        }
        case 7: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            return (Boolean) function1.invoke(object);
        }
        default: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            return (Boolean) function1.invoke(object);
        }
        }
    }

    /**
     * Every kind forwards the argument and discards the result.
     */
    @Override
    public void call(Object object) {
        // Kind selects no behavior here, since all branches are identical; it matters only for
        // apply.
        switch (kind) {
        case 0: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        case 2: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        case 4: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        case 6: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        case 8: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        case 10: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        case 11: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        case 12: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        default: {
            Function1 function1 = function;
            Intrinsics.checkNotNullParameter(function1, "$tmp0");
            function1.invoke(object);
            return;
        }
        }
    }
}
