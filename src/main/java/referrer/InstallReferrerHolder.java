package referrer;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * The install referrer details the store gave for this install, for the stat reports. While it is
 * null the reports leave the referrer fields out.
 */
public class InstallReferrerHolder {
    public static volatile ReferrerDetails referrerDetails;
}
