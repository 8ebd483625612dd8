/*
 * Shared EMPTY subscription that always reports itself unsubscribed and whose unsubscribe does
 * nothing, for callers needing a Subscription with no work.
 */
package app.rx;

import rx.Subscription;

public final class Subscriptions {

  public static final EmptySubscription EMPTY = new EmptySubscription();

  public static final class EmptySubscription implements Subscription {

    public EmptySubscription() {
    }

    @Override
    public boolean isUnsubscribed() {
      return true;
    }

    @Override
    public void unsubscribe() {
    }
  }
}
