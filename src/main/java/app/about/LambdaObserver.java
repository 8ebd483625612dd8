package app.about;

import kotlin.jvm.functions.Function1;

import androidx.lifecycle.Observer;

/**
 * Forwards every observed value to a Kotlin function; {@code kind} tells which observer it was
 * created for.
 */
public final class LambdaObserver implements Observer {

  public final int kind;
  public final Function1 function;

  public LambdaObserver(Function1 function, int kind) {
    this.kind = kind;
    // Every kind stores the same function, so kind does not change how values are forwarded.
    switch (kind) {
      default:
        this.function = function;
    }
  }

  @Override
  public final void onChanged(Object o) {
    function.invoke(o);
  }
}
