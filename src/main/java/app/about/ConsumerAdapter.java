/*
 * Adapts a success callback to one of two targets picked by kind: kinds 0 and 1 pass the result to
 * the stored Kotlin function, and any other kind casts it to Boolean and hands it, with the stored
 * RemoteConfigManager, to its static method a.
 */
package app.about;

import kotlin.jvm.functions.Function1;

import com.google.firebase.perf.config.RemoteConfigManager;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Forwards task results either to a Kotlin function or to a {@link RemoteConfigManager}.
 */
public final class ConsumerAdapter implements OnSuccessListener {

  public final int kind;
  public final Object target;

  public ConsumerAdapter(Function1 function, int kind) {
    this.kind = kind;
    this.target = function;
  }

  /**
   * Kind is fixed at 2 so this target takes the default branch.
   */
  public ConsumerAdapter(RemoteConfigManager target) {
    this.kind = 2;
    this.target = target;
  }

  @Override
  public final void onSuccess(Object o) {
    switch (kind) {
      case 0: ((Function1) target).invoke(o); break;
      case 1: ((Function1) target).invoke(o); break;
      default: RemoteConfigManager.a((RemoteConfigManager) target, (Boolean) o); break;
    }
  }
}
