/*
 * Report task that handles a module's delay file, named with the "uninit_delay_" prefix, in one of
 * three modes. Write stores the event's report JSON in that file. Upload compresses the file into
 * a timestamped zip and uploads the stat directory. Remove deletes the file and its zips. The
 * Context constructor always selects Write.
 */
package co.zalderia.app.stat.module;

import android.content.Context;

import app.device.FileUtils;

import app.stat.ReportTask;
import app.stat.StatConfig;
import app.stat.StatEvent;

import co.zalderia.app.AcceleratorApplication;

import java.io.File;
import java.util.Locale;

import com.alibaba.fastjson.JSON;

import logging.Logger2;

public class DelayStatisticsRunnable extends ReportTask {

    public final ActionType actionType;

    public DelayStatisticsRunnable(Context context, StatEvent event) {
        super(context, event);
        actionType = ActionType.Write;
    }

    public DelayStatisticsRunnable(ActionType actionType, StatEvent event) {
        super(AcceleratorApplication.instance, event);
        this.actionType = actionType;
    }

    @Override
    public void run() {
        // The JSON is built for every mode, but only Write uses it; a null result writes nothing.
        JSON json = buildReportJson();
        switch (actionType) {
            case Write:
                if (json != null) {
                    StatConfig.writeStatToFile(reportParams.moduleName, json.toString(), "uninit_delay_");
                }
                break;
            case Upload:
                final String moduleName = reportParams.moduleName;
                final Logger2 logger = StatConfig.logger;
                final File delayFile = new File(StatConfig.buildFilePath(moduleName, "uninit_delay_"));
                // Without a delay file, Upload ends before compressing or uploading anything.
                if (!delayFile.exists()) {
                    break;
                }
                logger.info("checkBufferCache, module: " + moduleName + " fileName: uninit_delay_");
                final long timestamp = StatEvent.nextTimestamp();

                String cver = StatConfig.parseVersion(delayFile.getName());
                logger.info("checkBufferCache cver: " + cver);

                String baseDirPath = StatConfig.wbDir;
                // With module "accelerator", timestamp 42 and a cver of "3", the zip is
                // uninit_delay_accelerator_42_3.zip inside wbDir.
                File delayZipFile = new File(baseDirPath + "uninit_delay_" + moduleName + String.format(Locale.US, "_%d", timestamp) + "_" + cver + ".zip");

                logger.info("checkBufferCache: " + delayZipFile.getAbsolutePath());
                final FileUtils.FileLocker locker = new FileUtils.FileLocker(delayFile);
                try {
                    // The file is checked again after locking, as it may be removed between the
                    // first check and the lock. An older zip of the same name is replaced, and the
                    // source is deleted only when compression succeeds, so a failed compression
                    // keeps the data in place.
                    if (locker.tryLock() && delayFile.exists()) {
                        if (delayZipFile.exists()) {
                            delayZipFile.delete();
                        }
                        if (StatConfig.compressFile(delayFile, delayZipFile)) {
                            delayFile.delete();
                        }
                    }
                } finally {
                    locker.unlock();
                }

                // Uploads every file in wbDir in time order, not just this zip, and runs even when
                // the lock was not obtained.
                StatConfig.uploadFiles(StatConfig.listFilesByTime(baseDirPath));
                break;
            case Remove:
                final String mName = reportParams.moduleName;
                final File dFile = new File(StatConfig.buildFilePath(mName, "uninit_delay_"));
                // The underscore after the module name keeps another module whose name is a
                // prefix, such as "acc" against "accelerator", from matching these zips.
                File[] zipFiles = new File(StatConfig.wbDir).listFiles((dir, name) -> name.startsWith("uninit_delay_" + mName + "_") && name.endsWith(".zip"));
                if (dFile.exists()) {
                    dFile.delete();
                }
                // listFiles returns null when the directory is missing or cannot be read, so an
                // empty array is used instead.
                for (File zipFile : zipFiles != null ? zipFiles : new File[0]) {
                    zipFile.delete();
                }
                break;
            default:
                break;
        }
    }

    public enum ActionType {

        Write,

        Upload,

        Remove,
    }

}
