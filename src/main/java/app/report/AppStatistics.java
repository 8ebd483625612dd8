/*
 * Statistics reporter that takes its context and module manager from the host. On onCreate it
 * starts network tracking, binds the "accelerator" module and publishes reporters to StatFacade
 * and StatReporterHolder. attachContext and setModuleManager must run before onCreate, which reads
 * both. Records go to the module's reportNow, and events go to reportAt with the current time.
 * While no module is bound, records are dropped. onDestroy unregisters the connectivity receiver
 * that onCreate registered.
 */
package app.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import component.Clock;

import co.zalderia.app.base.NetInformation;
import co.zalderia.app.stat.module.StatisticsReporter;
import co.zalderia.app.util.NetworkHandler;

import com.alibaba.fastjson.JSONObject;

import app.stat.StatModuleManager;
import component.ModuleManager;
import component.ModuleManagerAware;
import logholder.LogHolder;

public class AppStatistics extends AbstractStatistics implements ModuleManagerAware {
    public ModuleManager moduleManager = null;
    public Context context = null;
    public final NetworkHandler networkHandler = new NetworkHandler();

    @Override
    public void onCreate() {
        LogHolder.delegate.i(logger.name, "onCreate");
        NetworkHandler handler = this.networkHandler;
        // Set first because registerReceiver and getCurrentNetState below read handler.context.
        handler.context = this.context;
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        handler.context.registerReceiver(handler.netStateReceiver, filter);
        handler.netState = handler.getCurrentNetState();
        // The network read at the start counts as a change.
        handler.onNetChanged();
        NetInformation.NetType netType = NetInformation.getNetType(handler.context);
        StatisticsReporter.setNetType(netType);
        StatModuleManager statModuleManager = StatModuleManager.instance;
        // statModule stays null until this line, so records made before onCreate are dropped by
        // the null checks below.
        statModule = statModuleManager.getModule("accelerator", statModuleManager.context);
        StatReporter previousFacadeReporter = StatFacade.statReporter;
        // If the manager's lookup returns null, StatFacade.statReporter keeps its value, which by
        // default is an AcceleratorStatistics; StatReporterHolder is handled the same way below.
        StatReporter facadeReporter = ((Clock) this.moduleManager).i(StatReporter.class);
        if (facadeReporter != null) {
            StatFacade.statReporter = facadeReporter;
        }
        ModuleManager moduleManager2 = this.moduleManager;
        StatReporter previousHolderReporter = StatReporterHolder.statReporter;
        StatReporter holderReporter = ((Clock) moduleManager2).i(StatReporter.class);
        if (holderReporter != null) {
            StatReporterHolder.statReporter = holderReporter;
        }
        // The startup record goes to whichever reporter StatFacade now holds, which may be a
        // different reporter from this one.
        if (StatFacade.statReporter != null) {
            StatFacade.statReporter.recordKeyValue("basesta-startup", "");
        }
    }

    @Override
    public void onDestroy() {
        LogHolder.delegate.i(logger.name, "onDestory");
        NetworkHandler networkHandler2 = this.networkHandler;
        // Skips unregistering if onCreate never set the handler's context, since no receiver was
        // registered then.
        if (networkHandler2.context != null) {
            BroadcastReceiver broadcastReceiver = networkHandler2.netStateReceiver;
            if (broadcastReceiver != null) {
                networkHandler2.context.unregisterReceiver(broadcastReceiver);
            }
        }
    }

    @Override
    public void onSave() {
        LogHolder.delegate.i(logger.name, "onSave");
    }

    @Override
    public void attachContext(Context context2) {
        this.context = context2;
    }

    @Override
    public void setModuleManager(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    @Override
    public void recordKeyValue(String k, String v) {
        if (statModule != null) {
            statModule.reportNow(k, v);
        }
    }

    @Override
    public void recordEvent(String str, JSONObject jSONObject, boolean z) {
        if (statModule != null) {
            String value = jSONObject.toJSONString();
            if (value == null) {
                LogHolder.delegate.c(StatisticsReporter.LOG.name, "invalid v!!!");
            } else {
                // Unlike the other records, events carry the current wall-clock time and the
                // caller's flag through reportAt.
                statModule.reportAt(str, value, System.currentTimeMillis(), z);
            }
        }
    }

    @Override
    public void recordJsonValue(String str, JSONObject jSONObject) {
        if (statModule != null) {
            // A null JSON object is sent as an empty string.
            statModule.reportNow(str, jSONObject != null ? jSONObject.toJSONString() : "");
        }
    }
}
