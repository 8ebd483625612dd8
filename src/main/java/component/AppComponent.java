package component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The readiness of the app component: callbacks added to pendingCallbacks (under lock) run once
 * when it becomes ready; after that, whoever adds one runs the list itself.
 */
public class AppComponent {
    public final Object lock = new Object();
    public final List<ReadyCallback> pendingCallbacks = new ArrayList<>();
    public final AtomicBoolean ready = new AtomicBoolean(false);

    public interface ReadyCallback {
        void onReady();
    }

    /** Marks the component ready and runs, then clears, the pending callbacks. */
    public void setReady() {
        List<ReadyCallback> callbacks;
        synchronized (lock) {
            ready.set(true);
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (ReadyCallback callback : callbacks) {
            callback.onReady();
        }
    }

    /** Runs the callback now if the component is ready, otherwise when it becomes ready. */
    public void whenReady(ReadyCallback callback) {
        synchronized (lock) {
            if (!ready.get()) {
                pendingCallbacks.add(callback);
                return;
            }
        }
        callback.onReady();
    }
}
