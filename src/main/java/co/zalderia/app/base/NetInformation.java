/*
 * Classifies the device's active network as none, Wi-Fi, 2G, 3G, 4G or unknown by reading
 * ConnectivityManager's active NetworkInfo and, for mobile links, mapping the radio subtype to a
 * generation. Exceptions during the lookup are reported to StatFacade when a reporter is set and
 * are not rethrown.
 */
package co.zalderia.app.base;

import app.report.StatFacade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;

public class NetInformation {

    /**
     * Six outcomes; NET_TYPE_NO covers a null context, a missing ConnectivityManager, no active
     * network, or one that is not connected.
     */
    public enum NetType {
        NET_TYPE_NO ,
        NET_TYPE_2G ,
        NET_TYPE_3G ,
        NET_TYPE_4G ,
        NET_TYPE_WIFI ,
        NET_TYPE_UNKNOWN ,
    }

    /**
     * Returns a non-null value for any input, including a null context.
     */
    public static NetType getNetType( Context context ) {

        // Default result; stays NET_TYPE_NO when the context is null, the manager is unavailable,
        // or an exception is thrown before a type is assigned.
        NetType netType = NetType.NET_TYPE_NO ;
        if( context == null ) {
            return netType ;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if( manager != null ) {
                NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
                // A network that exists but is not connected, such as one still connecting, counts
                // as none.
                if( activeNetInfo == null || !activeNetInfo.isConnected() ) {
                    return netType ;
                }
                int nType = activeNetInfo.getType() ;
                if( nType == ConnectivityManager.TYPE_WIFI ) {
                    netType = NetType.NET_TYPE_WIFI ;
                } else if( nType == ConnectivityManager.TYPE_MOBILE ) {

                    // The subtype is a TelephonyManager NETWORK_TYPE_ constant; each listed one
                    // maps to a generation, e.g. HSPA gives 3G and LTE gives 4G.
                    int subType = activeNetInfo.getSubtype();
                    switch ( subType ) {
                        // The 2G group is 1xRTT, CDMA, EDGE, GPRS and IDEN.
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = NetType.NET_TYPE_2G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            netType = NetType.NET_TYPE_2G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            netType = NetType.NET_TYPE_2G ;
                            break ;
                        // EHRPD, the three EVDO variants, HSDPA, HSPA, HSPAP, HSUPA and UMTS all
                        // map to 3G.
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = NetType.NET_TYPE_3G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            netType = NetType.NET_TYPE_3G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            netType = NetType.NET_TYPE_3G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            netType = NetType.NET_TYPE_3G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            netType = NetType.NET_TYPE_2G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            netType = NetType.NET_TYPE_3G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            netType = NetType.NET_TYPE_3G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = NetType.NET_TYPE_3G ;
                            break ;

                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            netType = NetType.NET_TYPE_3G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = NetType.NET_TYPE_2G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = NetType.NET_TYPE_4G ;
                            break ;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            netType = NetType.NET_TYPE_3G ;
                            break;
                        // Any subtype not listed, including newer ones such as NR, falls through
                        // to unknown rather than a generation.
                        default:
                            netType = NetType.NET_TYPE_UNKNOWN;
                            break ;
                    }
                } else {
                    // Connected types other than Wi-Fi and mobile, such as Ethernet or Bluetooth,
                    // are reported as unknown.
                    netType = NetType.NET_TYPE_UNKNOWN ;
                }
            }
        } catch ( Exception e ) {

            // The stack trace is sent under "dead-system-error" only when a reporter is installed;
            // otherwise the exception is dropped.
            if( StatFacade.statReporter != null ) {
                JSONObject obj = new JSONObject() ;
                obj.put( "error", android.util.Log.getStackTraceString( e ) ) ;
                StatFacade.statReporter.report( "dead-system-error", obj ) ;
            }
        }
        // After an exception this returns whatever netType held when it was thrown.
        return netType ;
    }
}
