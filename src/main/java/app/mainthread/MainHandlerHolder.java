/*
 * Provides one shared RxJava scheduler that runs work on the Android main looper. The holder is
 * created lazily without locks, using compareAndSet on an atomic reference.
 */
package app.mainthread;

import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;

public final class MainHandlerHolder {

    public static final AtomicReference<MainHandlerHolder> instance = new AtomicReference<>();

    public final Scheduler handler;

    public MainHandlerHolder() {
        // Throws NullPointerException if no schedulers hook is registered, before the scheduler is
        // built.
        Objects.requireNonNull(RxAndroidPlugins.getInstance().getSchedulersHook());
        handler = AndroidSchedulers.from(Looper.getMainLooper());
    }

    public static Scheduler getHandler() {
        // Lazily creates the shared instance; retries if another thread set it first.
        while (true) {
            MainHandlerHolder mainHandlerHolder = instance.get();
            if (mainHandlerHolder == null) {
                mainHandlerHolder = new MainHandlerHolder();
                // If another thread set the instance first, this new one is discarded and the loop
                // rereads the winner, so all callers get the same scheduler.
                if (!instance.compareAndSet(null, mainHandlerHolder)) {
                    continue;
                }
            }
            return mainHandlerHolder.handler;
        }
    }
}
