// Stand-in for Play Core's in-app update (com.google.android.play:app-update talks to the Play Store
// app, which is not on this phone): the store answers that no update is available.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
