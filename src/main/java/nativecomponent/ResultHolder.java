package nativecomponent;

import java.util.concurrent.atomic.AtomicReference;

/** Keeps the native-component value once its deferred provider has it (CallbackAdapter kind 13). */
public class ResultHolder {
    public final AtomicReference<ResultValue> reference = new AtomicReference<>();
}
