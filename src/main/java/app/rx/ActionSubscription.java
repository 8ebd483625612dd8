package app.rx;

import java.util.concurrent.atomic.AtomicReference;

import lf.g_2;
import of.a_2;

public final class ActionSubscription implements g_2 {

  public final static a_2 EMPTY_ACTION = new a_2() {
    @Override
    public void call() {
    }
  };

  public final AtomicReference<a_2> action;

  public ActionSubscription(a_2 action) {
    this.action = new AtomicReference<>(action);
  }

  @Override
  public boolean isUnsubscribed() {
    return action.get() == EMPTY_ACTION;
  }

  @Override
  public void unsubscribe() {
    a_2 andSet;
    // The plain read skips the swap once unsubscribed; getAndSet runs the action at most once
    // under concurrent calls, and a null action is skipped.
    a_2 current = action.get();
    if (current != EMPTY_ACTION) {
      andSet = action.getAndSet(EMPTY_ACTION);
      if (andSet != null && andSet != EMPTY_ACTION) {
        andSet.call();
      }
    }

  }
}
