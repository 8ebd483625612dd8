/*
 * Adds the VPN connection state to a report JSON, plus the server address and port when connected.
 * In the main process it asks V2RayConnectHelper for the live state; elsewhere it reads the
 * selected server from a multi-process MMKV store and counts any parsable selection as connected.
 */
package app.stat;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.v2ray.V2RayConnectHelper;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.ServerConfig;

import kotlin.Pair;

import app.core.AppDataStore;
import storage.PathProvider;

/**
 * 上传vpn connect状态
 */
public class VpnInfoHelper {

    /**
     * Opened lazily on first use in a non-main process and then reused for later calls.
     */
    public static MMKV mmkv;

    public static void addVpnInfo(JSONObject json) {
        boolean isConnected = false;
        String ip = "";
        int port = 0;

        boolean isMainProcess = AcceleratorApplication.instance.isMainProcess();
        if (isMainProcess) {
            V2RayConnectHelper v2RayConnectHelper = V2RayConnectHelper.INSTANCE;
            isConnected = v2RayConnectHelper.isConnected();
            Pair<String, Integer> serverInfoPair = v2RayConnectHelper.getServerAddressAndPort();
            ip = serverInfoPair.getFirst();
            port = serverInfoPair.getSecond();
        } else {
            if (mmkv == null) {
                mmkv = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE, PathProvider.INSTANCE.getRootDir());
            }
            String serverStr = mmkv.decodeString("SELECTED_SERVER", "");
            ServerConfig config = AppDataStore.parseServer(serverStr);
            Pair<String, Integer> serverInfoPair = null;
            if (config != null) {
                serverInfoPair = new Pair<>(config.getV2rayPointDomain(), config.getV2rayPointPort());
            }
            if (serverInfoPair != null) {
                // Here "connected" only means a selected server parsed from the store, not a live
                // tunnel check.
                isConnected = true;
                ip = serverInfoPair.getFirst();
                port = serverInfoPair.getSecond();
            }
        }

        json.put("vpn_server_connected", isConnected);
        // Address and port are added only when connected; otherwise only the false flag is
        // written.
        if (isConnected) {
            json.put("vpn_server_address", ip);
            json.put("vpn_server_port", port);
        }
    }
}
