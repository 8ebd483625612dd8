// Stand-in for Firebase Analytics (not usable here): events and user properties are appended, one
// line each, to <files>/firebase/analytics.log instead of being sent; the app-instance id is made
// once and kept in <files>/firebase/app_instance_id.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final File folder;

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_CLASS = "screen_class";
    }

    private FirebaseAnalytics(Context context) {
        folder = new File(context.getApplicationContext().getFilesDir(), "firebase");
        folder.mkdirs();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // Unlike Firebase's single instance, a context whose files folder differs from the kept
        // one makes a new instance here.
        if (instance == null || !instance.folder.equals(new File(context.getApplicationContext().getFilesDir(), "firebase"))) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    private synchronized void append(String line) {
        try (FileWriter out = new FileWriter(new File(folder, "analytics.log"), true)) {
            out.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            android.util.Log.w("FirebaseAnalytics", "append: " + e);
        }
    }

    /**
     * Unlike Firebase, which checks event names and parameters and queues events for upload, this
     * stub checks nothing and only appends one timestamped line per event to analytics.log.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        append(line.toString());
    }

    public void setUserProperty(String name, String value) {
        append("user_property " + name + "=" + value);
    }

    public synchronized Task<String> getAppInstanceId() {
        File file = new File(folder, "app_instance_id");
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().replace("-", "").getBytes());
            }
            return Tasks.forResult(new String(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
