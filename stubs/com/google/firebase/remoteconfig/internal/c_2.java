// Stand-in for Firebase Remote Config's fetch metadata client under its R8 name c_2 (Firebase can't
// be had here): the preferences that keep the last fetch status and time, and their lock.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

public class c_2 {
    public final SharedPreferences a;
    public final Object b = new Object();

    public c_2(SharedPreferences a) {
        this.a = a;
    }
}
