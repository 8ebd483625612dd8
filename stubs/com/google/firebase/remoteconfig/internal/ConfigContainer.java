// Stand-in for Firebase Remote Config's ConfigContainer (Firebase can't be had here): a set of
// config values as fetched.
package com.google.firebase.remoteconfig.internal;

import java.util.Map;

public class ConfigContainer {
    public final Map<String, String> configs;

    public ConfigContainer(Map<String, String> configs) {
        this.configs = configs;
    }
}
