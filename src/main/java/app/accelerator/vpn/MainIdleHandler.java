/*
 * Runs once when the main thread goes idle, using two boolean flags on the activity so that each
 * step happens at most once. The first requests the notification permission, and the second
 * subscribes the activity to the config-init LiveData with a ShowHomeNotificationAction.
 */
package app.accelerator.vpn;

import android.os.MessageQueue;

import androidx.core.app.ActivityCompat;

import co.zalderia.app.main.MainActivity;

import ext.LiveDataUtils;
import kotlin.jvm.internal.Intrinsics;

public final class MainIdleHandler implements MessageQueue.IdleHandler {
    public final MainActivity activity;

    public MainIdleHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // Runs once when the main thread is idle; returning false removes the handler.
    @Override
    public final boolean queueIdle() {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // The flag is set before the request, so if this handler is added again it will not ask a
        // second time.
        if (!mainActivity.trafficUpdating) {
            mainActivity.trafficUpdating = true;
            // Android returns the user's answer to the activity's permission-result callback with
            // request code 11000.
            ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 11000);
        }
        if (!mainActivity.vpnConnected) {
            mainActivity.vpnConnected = true;
            androidx.lifecycle.MutableLiveData<Boolean> configInitLiveData = InitMainHttp.Companion.getMConfig().getConfigInitLiveData();
            Intrinsics.checkNotNullExpressionValue(configInitLiveData, "InitMainHttp.mConfig.configInitLiveData");
            // The observer is tied to the activity as lifecycle owner, and is given the activity
            // so it can act on it when the config value changes.
            LiveDataUtils.observe(configInitLiveData, mainActivity, new ShowHomeNotificationAction(mainActivity));
        }
        return false;
    }
}
