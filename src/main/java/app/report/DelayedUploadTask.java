/*
 * Ready callback that, once the application component is ready, asks each registered statistics
 * module that has a work thread to upload its delayed reports. If StatModuleManager has no context
 * yet, it only logs. Otherwise it enqueues, on each such module's work thread, an Upload action.
 * That action carries a StatEvent in which only the module name, the current network type and the
 * foreground state are filled in.
 */
package app.report;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.base.NetInformation;
import co.zalderia.app.stat.module.DelayStatisticsRunnable;
import co.zalderia.app.stat.module.StatisticsReporter;

import app.stat.StatEvent;
import app.stat.StatModuleManager;

import component.AppComponent;

import java.util.Iterator;

import logholder.LogHolder;

public final class DelayedUploadTask implements AppComponent.ReadyCallback {
    public static final DelayedUploadTask instance = new DelayedUploadTask();

    @Override
    public final void onReady() {
        StatReporter statReporter = StatFacade.statReporter;
        StatModuleManager statModuleManager = StatModuleManager.instance;
        if (statModuleManager.context == null) {
            LogHolder.delegate.c(StatModuleManager.logger.name, " uploadDelayReports has not init!!!");
            return;
        }
        Iterator it = statModuleManager.modules.values().iterator();
        while (it.hasNext()) {
            StatisticsReporter statisticsReporter = (StatisticsReporter) it.next();
            // Modules without a work thread are skipped, since there is no queue to receive the
            // action.
            if (!(statisticsReporter == null || statisticsReporter.workThread == null)) {
                String str = statisticsReporter.moduleName;
                DelayStatisticsRunnable.ActionType actionType = DelayStatisticsRunnable.ActionType.Upload;
                NetInformation.NetType netType = StatisticsReporter.netType;
                boolean z = AcceleratorApplication.instance.isForeground;
                StatEvent statEvent = new StatEvent(null, null, null, 0L, str, null, netType, z);
                statisticsReporter.workThread.enqueue(new DelayStatisticsRunnable(actionType, statEvent));
            }
        }
    }
}
