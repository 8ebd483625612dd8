/*
 * Subscription that runs its action at most once, on the first unsubscribe; the action lives in an
 * AtomicReference and is swapped for the shared EMPTY_ACTION sentinel, which also marks the
 * unsubscribed state.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action0;

public final class ActionSubscription implements Subscription {

  public final static Action0 EMPTY_ACTION = new Action0() {
    @Override
    public void call() {
    }
  };

  public final AtomicReference<Action0> action;

  public ActionSubscription(Action0 action) {
    this.action = new AtomicReference<>(action);
  }

  @Override
  public boolean isUnsubscribed() {
    return action.get() == EMPTY_ACTION;
  }

  @Override
  public void unsubscribe() {
    Action0 andSet;
    Action0 current = action.get();
    if (current != EMPTY_ACTION) {
      // getAndSet gives the real action to only one of racing callers; a null action is skipped
      // yet still leaves the subscription unsubscribed.
      andSet = action.getAndSet(EMPTY_ACTION);
      if (andSet != null && andSet != EMPTY_ACTION) {
        andSet.call();
      }
    }

  }
}
