// Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig): nothing is set in them.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    public static final class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
