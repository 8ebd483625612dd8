// Stand-in for Play Core's update info (see AppUpdateManagerFactory): whether an update is
// available (UpdateAvailability: 1 no, 2 yes) and its version code.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    static final int UPDATE_NOT_AVAILABLE = 1;
    private final int updateAvailability;
    private final int availableVersionCode;

    AppUpdateInfo(int updateAvailability, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }
}
