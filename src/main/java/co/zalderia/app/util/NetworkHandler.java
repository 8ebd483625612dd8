/*
 * Tracks whether the device is on Wi-Fi, on mobile, or offline, and reacts when that changes. On
 * each broadcast, netStateReceiver recomputes the state with getCurrentNetState and reports an
 * offline state to statistics. On a change it also reports the new state, stores it in netState,
 * calls onNetChanged and updates StatisticsReporter's net type. netState starts as eWifi, so a
 * first broadcast that finds Wi-Fi counts as no change.
 */
package co.zalderia.app.util;

import app.accelerator.vpn.VpnNativeState;
import app.report.StatFacade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.base.NetInformation;
import co.zalderia.app.stat.module.StatisticsReporter;

import com.alibaba.fastjson.JSONObject;

import logholder.LogHolder;

import logging.Logger2;

public class NetworkHandler {
    public Logger2 log = Logger2.getLogger(NetworkHandler.class.getName());

    /**
     * Passed to NetInformation.getNetType on every state change; it starts null and is not
     * assigned in this class.
     */
    public Context context = null;
    /**
     * volatile, so a value written in onReceive is visible to any thread that reads it afterwards.
     */
    public volatile NetState netState = NetState.eWifi;

    /**
     * network state enumeration
     */
    public enum NetState {
        eNone,        /**<no connection*/
        eWifi,        /**<wifi network*/
        eNoWifi       /**<non-wifi network*/
    }

    public BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug("Network state from broadcast: " + action);
            NetState old = netState;
            NetState newNetStatus = getCurrentNetState();
            // notInstall is true only for eNone. The send_net_state report below then fires on
            // every broadcast that finds no connection, even when the state did not change.
            boolean notInstall = false;
            if(!(newNetStatus == NetState.eWifi || newNetStatus == NetState.eNoWifi)){
                notInstall = true;
            }
            if(notInstall && StatFacade.statReporter != null){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("type",newNetStatus);
                StatFacade.statReporter.reportJsonWithFlag("send_net_state",jsonObject,true);
            }
            if (old != newNetStatus) {
                // With the three states this means eNone reports false with no name, while eWifi
                // or eNoWifi reports true with the name, for example "eWifi".
                if(newNetStatus != NetState.eWifi && newNetStatus != NetState.eNoWifi){
                    StatFacade.reportNetState(false,null);
                }else{
                    StatFacade.reportNetState(true,newNetStatus.name());
                }

                // Logged before the assignment, so netState here still holds the old value.
                log.debug("onNetChanged oldNetState=" + netState + "; newNetState=" + newNetStatus);
                // Must be assigned before onNetChanged, which reads netState to decide whether to
                // act.
                netState = newNetStatus;
                onNetChanged();
                StatisticsReporter.setNetType(NetInformation.getNetType(NetworkHandler.this.context));
            }
        }
    };

    /**
     * In the main process with a network: the device account and the config are asked for.
     */
    public final void onNetChanged() {
        // Both conditions must hold: a secondary process, or a switch to eNone, skips the call.
        if(AcceleratorApplication.instance.isMainProcess() && netState != NetState.eNone){
            LogHolder.printer.info(log.tag, "onNetChanged userIDAndToken");
            VpnNativeState.INSTANCE.onNetChanged(false);
        }
    }

    /**
     * get current network state
     *
     * @return NetState
     */
    public final NetState getCurrentNetState() {
        // Takes the first connected entry of getAllNetworkInfo in array order, not the active
        // network, so with Wi-Fi and mobile both connected the one listed first decides.
        ConnectivityManager cm = (ConnectivityManager) AcceleratorApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // type of the first connected network, -1 when none is connected
        int type = -1;
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo info : infos) {
                    if (info.isConnected()) {
                        type = info.getType();
                        break;
                    }
                }
            }
        }
        // Only mobile and Wi-Fi are mapped; -1 (nothing connected) and any other connected type,
        // for example Ethernet, both give eNone.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                return NetState.eNoWifi;
            case ConnectivityManager.TYPE_WIFI:
                return NetState.eWifi;
            default:
                return NetState.eNone;
        }
    }
}
