// Stand-in for Firebase Crashlytics (not usable here): a recorded exception is written to Logcat
// with the custom keys set so far, instead of being sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> keys = new LinkedHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal, keys " + keys, throwable);
    }
}
