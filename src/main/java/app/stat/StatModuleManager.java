/*
 * Keeps one eagerly created manager that prepares statistics storage once and hands out one
 * StatisticsReporter per module name. The first init call must pass clearData true to prepare the
 * stat directory and start the upload thread, because every later init returns at once. getModule
 * does not depend on init and builds reporters with the context passed to it.
 */
package app.stat;

import android.content.Context;

import co.zalderia.app.stat.module.StatisticsReporter;

import logging.Logger2;
import logholder.LogHolder;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatModuleManager {
    public static final Logger2 logger = Logger2.getLogger(StatModuleManager.class.getName());

    public static final StatModuleManager instance = new StatModuleManager();
    public Map<String, StatisticsReporter> modules;

    public Context context;
    public AtomicBoolean initialized;

    public static StatModuleManager getInstance() {
        return instance;
    }

    public StatModuleManager() {
        modules = new ConcurrentHashMap<String, StatisticsReporter>();
        initialized = new AtomicBoolean(false);
    }

    public void init(Context context, boolean clearData) {
        LogHolder.current.i(logger.tag, "Init");
        if(initialized.getAndSet(true)) {
            return ; // ensure interface is called only once.
        }
        this.context = context;
        // Setup is also skipped when StatConfig is already enabled.
        if(clearData) {
            if (!StatConfig.enabled) {
                String cacheFolder = StatConfig.statDir;
                StatConfig.logger.log("sCacheFolder: " + cacheFolder);
                File file = new File(cacheFolder);
                // A plain file at the stat path would block mkdirs, so it is deleted first.
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }
                if (!file.exists()) {
                    file.mkdirs();
                }

                StatConfig.uploadThread.start();

                StatConfig.enabled = true;
            }
        }
    }

    /**
     * Synchronized so that the check and the put cannot create two reporters for one name. A null
     * context returns null and creates nothing.
     */
    public synchronized StatisticsReporter getModule(String moduleName, Context context) {
        if (null == context) {
            LogHolder.current.c(logger.tag, "Module has not init!!!");
            return null;
        }

        if (!modules.containsKey(moduleName)) {
            modules.put(moduleName, new StatisticsReporter(moduleName, context));
        }

        return modules.get(moduleName);
    }
}
