package app.rx;

import rx.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

public final class CompositeSubscription implements Subscription {

  public Set<Subscription> subscriptions;
  public volatile boolean unsubscribed;

  public CompositeSubscription() {
  }

  /**
   * Adds a subscription to this {@code Subscription} if not already unsubscribed.
   *
   * @param s {@code Subscription} to add
   */
  public void add(Subscription s) {
    // A subscription that is already unsubscribed is never stored.
    if (s.isUnsubscribed()) {
      return;
    }
    if (!unsubscribed) {
      synchronized (this) {
        // Re-checked under the lock because unsubscribe may have run between the volatile read and
        // acquiring the lock.
        if (!unsubscribed) {
          if (subscriptions == null) {
            subscriptions = new HashSet<>(4);
          }
          subscriptions.add(s);
          return;
        }
      } // end synchronized
    }
    // call after leaving the synchronized block so we're not holding a lock while executing this
    s.unsubscribe();
  }

  public void remove(Subscription s) {
    if (!unsubscribed) {
      boolean unsubscribe = false;
      synchronized (this) {
        // A null set means nothing was ever added, so there is nothing to remove.
        if (unsubscribed || subscriptions == null) {
          return;
        }
        unsubscribe = subscriptions.remove(s);
      }
      // Only a subscription actually held here is unsubscribed, and this happens outside the lock.
      if (unsubscribe) {
        // if we removed successfully we then need to call unsubscribe on it
        s.unsubscribe();
      }
    }
  }

  /**
   * Indicates whether this {@code Subscription} is currently unsubscribed.
   *
   * @return {@code true} if this {@code Subscription} is currently unsubscribed, {@code false}
   * otherwise
   */
  @Override
  public boolean isUnsubscribed() {
    return unsubscribed;
  }

  @Override
  public void unsubscribe() {
    if (!unsubscribed) {
      List<Throwable> es = null;
      Collection<Subscription> set;
      synchronized (this) {
        if (unsubscribed) {
          return;
        }
        // The flag is set and the set detached under the lock, so a later add unsubscribes its
        // argument instead of storing it.
        unsubscribed = true;
        set = subscriptions;
        subscriptions = null;
      }
      // we will only get here once
      if (set != null) {
        // Every child is unsubscribed even if an earlier one throws; the errors are collected and
        // handed on together.
        for (Subscription s : set) {
          try {
            s.unsubscribe();
          } catch (Throwable e) {
            if (es == null) {
              es = new ArrayList<>();
            }
            es.add(e);
          }
        }
        Exceptions.throwIfAny(es);
      }
    }
  }
}
