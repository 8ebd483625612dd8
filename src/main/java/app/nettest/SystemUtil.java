/*
 * Reads device and app details: the Android ID, the network country code and the app version name.
 * The first two are cached in static fields after a lookup that returns a non-empty value.
 */
package app.nettest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.device.MidProvider;

import co.zalderia.app.AcceleratorApplication;

import com.tencent.mmkv.MMKV;

import app.core.AppDataStore;

import logcenter.LogCenter;
import logging.Logger2;

public class SystemUtil {
    public static Logger2 logger = Logger2.getLogger("SystemUtil");
    public static String countryIso = "";
    public static String androidId = "";

    public static String getAndroidId() {
        // An empty or failed lookup leaves the field empty, so the next call tries again.
        if (StringUtil.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(AcceleratorApplication.instance.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            logger.info("getAndroidId " + androidId);
        }
        return androidId;
    }

    public static String getCountryIso() {
        if (StringUtil.isEmpty(countryIso)) {
            TelephonyManager tm = (TelephonyManager) AcceleratorApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                countryIso = tm.getNetworkCountryIso();
            }

            // "??" is non-empty, so a device with no network country keeps "??" and is not asked
            // again in this process.
            if (StringUtil.isEmpty(countryIso)) {
                countryIso = "??";
            }

            // Each time the value is computed it is also stored in MMKV under "country_iso", when
            // the store is available.
            MMKV mmkv = AppDataStore.getMmkv();
            if (mmkv != null) {
                mmkv.encode("country_iso", countryIso);
            }
        }

        return countryIso;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        PackageInfo info = null;
        // Locks on MidProvider.class and so shares that lock with any other code synchronized on
        // it.
        synchronized (MidProvider.class) {
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                LogCenter.dispatcher.c(logger.tag, e);
            }
        }
        if (info != null) {
            versionName = info.versionName;
        }

        // Empty string when the package lookup fails.
        return versionName;
    }
}
