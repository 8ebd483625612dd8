// Stand-in for the Play Install Referrer library's ReferrerDetails (com.android.installreferrer,
// served only by Google's repository, and its answer comes from the Play Store app, which isn't
// here): the referrer details of an install, read from the store's answer bundle.
package com.android.installreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {
    private final Bundle details;

    public ReferrerDetails(Bundle details) {
        this.details = details;
    }

    public String getInstallReferrer() {
        return details.getString("install_referrer");
    }

    public long getReferrerClickTimestampSeconds() {
        return details.getLong("referrer_click_timestamp_seconds");
    }

    public long getInstallBeginTimestampSeconds() {
        return details.getLong("install_begin_timestamp_seconds");
    }

    public boolean getGooglePlayInstantParam() {
        return details.getBoolean("google_play_instant");
    }

    public String getInstallVersion() {
        return details.getString("install_version");
    }

    public long getReferrerClickTimestampServerSeconds() {
        return details.getLong("referrer_click_timestamp_server_seconds");
    }

    public long getInstallBeginTimestampServerSeconds() {
        return details.getLong("install_begin_timestamp_server_seconds");
    }
}
