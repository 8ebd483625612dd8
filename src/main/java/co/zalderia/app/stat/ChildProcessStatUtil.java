/*
 * Sets up statistics reporting in a process other than the main one and forwards reports to the
 * "accelerator" module there. init must run first because it records the process id, and
 * getsModule will not create the module without it. Calls in the main process, or before init,
 * therefore report nothing.
 */
package co.zalderia.app.stat;

import android.text.TextUtils;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.stat.module.StatisticsReporter;

import com.alibaba.fastjson.JSONObject;
import com.belvetec.ang.service.MetaV2RayVpnService;

import app.stat.StatModuleManager;

public class ChildProcessStatUtil {

    public static final int DEFAULT_VALUE = 0;

    private static int sPid = -1;

    private static StatisticsReporter sModule;

    public static void init() {
        final AcceleratorApplication app = AcceleratorApplication.instance;

        String currentProcessName = app.currentProcessName();
        // skip the main process
        if (!TextUtils.isEmpty(currentProcessName)) {
            if (currentProcessName.equals(app.getPackageName())) {
                return;
            }
        }

        sPid = android.os.Process.myPid();
        StatModuleManager.instance.init(app, false);
        StatisticsReporter.setActivityName(MetaV2RayVpnService.class.getName());
    }

    public static void reportStatistics(String key, JSONObject object) {
        if (getsModule() == null) {
            return;
        }
        // A null object is sent as an empty string.
        getsModule().reportNow(key, object != null ? object.toJSONString() : "");
    }

    private static StatisticsReporter getsModule() {
        if (sModule == null) {
            if (sPid > 0) {
                // Double-checked creation, so that concurrent first reports build the module only
                // once.
                synchronized (ChildProcessStatUtil.class) {
                    if (sModule == null) {
                        StatModuleManager manager = StatModuleManager.instance;
                        sModule = manager.getModule("accelerator", manager.context);
                    }
                }
            }
        }
        return sModule;
    }

}
