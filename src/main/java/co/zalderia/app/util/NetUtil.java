/*
 * Classifies the device's current connection and checks whether one is available, both through the
 * ConnectivityManager obtained from AcceleratorApplication.instance. getNetType looks at the
 * active network: Wi-Fi, mobile graded by radio subtype into 2G, 3G or 4G, other connected types
 * as unknown, and no manager, no active network or not connected as NET_TYPE_NO.
 * checkNetworkAvailable gives a yes/no answer and can show a short toast when the answer is no,
 * and isNetworkAvailable only delegates to it.
 */
package co.zalderia.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.nettest.ResourceUtil;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;

import logging.Logger2;

public class NetUtil {
    /**
     * Shared static logger, written to only when getNetType catches an exception.
     */
    public static final Logger2 LOG = Logger2.getLogger(NetUtil.class.getName());

    public enum NetType {
        NET_TYPE_NO,
        NET_TYPE_2G,
        NET_TYPE_3G,
        NET_TYPE_4G,
        NET_TYPE_WIFI,
        NET_TYPE_UNKNOWN
    }

    /**
     * result starts as NET_TYPE_NO, so every early exit through the null checks below returns NO.
     * An exception is logged, and the value reached so far, normally still NO, is returned rather
     * than thrown.
     */
    public static NetType getNetType() {
        NetType result = NetType.NET_TYPE_NO;

        try {
            ConnectivityManager cm = (ConnectivityManager) AcceleratorApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    // An active network that is not yet connected is left as NET_TYPE_NO.
                    if (ni.isConnected()) {
                        int networkType = ni.getType();
                        switch (networkType) {
                            // wifi
                            case ConnectivityManager.TYPE_WIFI:
                                result = NetType.NET_TYPE_WIFI;
                                break;
                            // mobile net
                            case ConnectivityManager.TYPE_MOBILE:
                                // The subtype picks the generation, for example NETWORK_TYPE_LTE
                                // gives NET_TYPE_4G and NETWORK_TYPE_HSPA gives NET_TYPE_3G.
                                int subtype = ni.getSubtype();
                                switch (subtype) {
                                    //2G, GPRS = 1;  EDGE = 2;CDMA = 4; 1xRTT = 7；IDEN = 11
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        result = NetType.NET_TYPE_2G;
                                        break;

                                    //3G：UMTS = 3; HSDPA = 8; HSUPA = 9;
                                    //HSPA = 10; EVDO_0 = 5; EVDO_A = 6;
                                    //EVDO_B = 12; HSPAP = 15; EHRPD = 14;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        result = NetType.NET_TYPE_3G;
                                        break;
                                    //4G, LTE = 13
                                    case TelephonyManager.NETWORK_TYPE_LTE:// 4G
                                        result = NetType.NET_TYPE_4G;
                                        break;
                                    // Subtypes missing from the lists above, including any newer
                                    // radio types, become NET_TYPE_UNKNOWN, not NO, because the
                                    // link is connected.
                                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    default:
                                        result = NetType.NET_TYPE_UNKNOWN;
                                        break;
                                }
                                // Without this break the mobile case would fall into the outer
                                // default and overwrite the graded result with NET_TYPE_UNKNOWN.
                                break;
                            // any other connected network type
                            default:
                                result = NetType.NET_TYPE_UNKNOWN;
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Log.getStackTraceString records the whole trace as one string.
            LOG.error(Log.getStackTraceString(e));
        }

        return result;
    }

    /**
     * Tests isAvailable rather than isConnected, so a network that is available but still
     * connecting gives true here while getNetType still reports NET_TYPE_NO.
     */
    public static boolean checkNetworkAvailable(boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) AcceleratorApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            if (showToast) {
                // The text comes from R.string.net_fail, and the toast is shown on the application
                // context, so no activity is needed.
                Toast.makeText(AcceleratorApplication.instance, ResourceUtil.getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
            }
            return false;
        } else
            return true;
    }

    /** checkNetworkAvailable, under the name the About screen calls. */
    public static boolean isNetworkAvailable(boolean toast) {
        return checkNetworkAvailable(toast);
    }
}
