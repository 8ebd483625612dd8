package component;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.BaseFragmentActivity;

/**
 * Connects a screen to the app's services, that is the app component of AcceleratorApplication:
 * connect() waits until the component is ready, then marks the connection made and calls the
 * attached screen's "service connected" hook (onServiceCreated) on the main thread. Only a connect()
 * with a screen attached counts as connecting: a screen that finds the connector neither connected nor
 * connecting attaches itself and connects, so the app's own connect() at its start (no screen)
 * must not leave a later screen waiting for a hook that nobody would call.
 */
public class ServiceConnector {
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public final AtomicBoolean connecting = new AtomicBoolean(false);
    private volatile BaseFragmentActivity host;

    /** The screen whose hook runs once connected. */
    public void attach(BaseFragmentActivity activity) {
        host = activity;
    }

    public void connect(android.content.Context context) {
        if (connected.get() || connecting.get()) {
            return;
        }
        connecting.set(host != null);
        AcceleratorApplication.instance.component.whenReady(() -> new Handler(Looper.getMainLooper()).post(() -> {
            connected.set(true);
            connecting.set(false);
            BaseFragmentActivity activity = host;
            host = null;
            if (activity != null && !activity.isFinishing()) {
                activity.onServiceCreated();
            }
        }));
    }
}
