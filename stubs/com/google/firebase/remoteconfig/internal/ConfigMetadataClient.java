// Stand-in for Firebase Remote Config's ConfigMetadataClient (firebase-config is not served here):
// the preferences that keep the last fetch status and time (a) and their lock (b).
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

public class ConfigMetadataClient {
    public final SharedPreferences a;
    public final Object b = new Object();

    public ConfigMetadataClient(SharedPreferences a) {
        this.a = a;
    }
}
