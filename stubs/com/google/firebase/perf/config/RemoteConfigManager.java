// Stand-in for Firebase Performance Monitoring's remote-config manager (firebase-perf is not usable
// here): only the member that app.about.ConsumerAdapter (kind 2) calls, the success callback of
// the manager's fetch-and-activate, which keeps whether new values were activated.
package com.google.firebase.perf.config;

public class RemoteConfigManager {
    private volatile boolean activated;

    public static void a(RemoteConfigManager manager, Boolean activated) {
        manager.activated = Boolean.TRUE.equals(activated);
    }
}
