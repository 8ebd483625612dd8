package app.about;

import ac.l_2;

import com.google.firebase.perf.config.RemoteConfigManager;

import j7.e_2;

/**
 * Forwards task results either to a Kotlin function or to a {@link RemoteConfigManager}.
 */
public final class ConsumerAdapter implements e_2 {

  public final int kind;
  public final Object target;

  public ConsumerAdapter(l_2 function, int kind) {
    this.kind = kind;
    this.target = function;
  }

  public ConsumerAdapter(RemoteConfigManager target) {
    this.kind = 2;
    this.target = target;
  }

  @Override
  public final void b(Object o) {
    // Kinds 0 and 1 behave alike. Any other kind, including 2 from the RemoteConfigManager
    // constructor, casts the value to Boolean and fails on other types.
    switch (kind) {
      case 0: ((l_2) target).invoke(o); break;
      case 1: ((l_2) target).invoke(o); break;
      default: RemoteConfigManager.a((RemoteConfigManager) target, (Boolean) o); break;
    }
  }
}
