package app.mainthread;

import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.core.FileFilter2;
import app.plugins.MainThreadPlugins;

/**
 * Keeps one handler bound to the main looper, published through the static reference so every
 * caller posts through the same handler.
 */
public final class MainHandlerHolder {

    public static final AtomicReference<MainHandlerHolder> instance = new AtomicReference<>();

    public final FileFilter2 handler;

    public MainHandlerHolder() {
        // Throws NullPointerException when no hook is installed, so getHandler fails rather than
        // publishing a holder.
        Objects.requireNonNull(MainThreadPlugins.instance.getHook());
        handler = new LooperHandler(Looper.getMainLooper());
    }

    public static FileFilter2 getHandler() {
        // Lazily creates the shared instance; retries if another thread set it first.
        while (true) {
            MainHandlerHolder mainHandlerHolder = instance.get();
            if (mainHandlerHolder == null) {
                mainHandlerHolder = new MainHandlerHolder();
                // The losing thread drops its own holder and loops to return the winner's handler.
                if (!instance.compareAndSet(null, mainHandlerHolder)) {
                    continue;
                }
            }
            return mainHandlerHolder.handler;
        }
    }
}
