/*
 * Sets up file logging. It picks a log root on external storage with an internal fallback and
 * records a second-resolution timestamp as the current log folder name. It points the shared
 * LogHolder loggers at console or release sinks, then opens Xlog and switches LogHolder.log to an
 * Xlog sink. setFolder is the entry point, and every path helper reads
 * AcceleratorApplication.application, so that instance must already be set. The folder name is
 * written only in the main process.
 */
package co.zalderia.app.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import app.settings.AppCache;

import co.zalderia.app.AcceleratorApplication;

import com.dalbemex.xlog.Log;
import com.dalbemex.xlog.Xlog;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logholder.LogHolder;

import loggers.AppLogger;
import loggers.LogSetupLogger;

import logsink.LogSink;

import logsinks.DebugSink;
import logsinks.ReleaseSink;
import logsinks.XlogSink;

public class LoggerSpecter {

    /**
     * Returns the xlog folder under the external app files directory. When getExternalFilesDir
     * yields null, for example when shared storage is unavailable, it uses internal storage
     * instead.
     */
    public static String getFileLogPath() {
        File FilesDir = AcceleratorApplication.application.getExternalFilesDir("");
        if(FilesDir != null){
            return FilesDir.getAbsolutePath() + File.separator + "xlog";
        }else {
            //内部存储
            FilesDir = AcceleratorApplication.application.getFilesDir();
            return FilesDir.getAbsolutePath() + File.separator + "xlog";
        }
    }

    public static String getLogCurrentDirPath() {
        return getFileLogPath() + File.separator + AppCache.SystemPrefs.getLoggerDir();
    }

    public static int getLogLevel() {
        return 2;
    }

    /**
     * Uses the same fallback as getFileLogPath but for a zip folder. Unlike the log path, the
     * result ends with a separator, so a file name can be appended directly.
     */
    public static String getZipPath() {
        File FilesDir = AcceleratorApplication.application.getExternalFilesDir("");
        if(FilesDir != null){
            return FilesDir.getAbsolutePath() + File.separator + "zip" + File.separator;
        }else {
            //内部存储
            FilesDir = AcceleratorApplication.application.getFilesDir();
            return FilesDir.getAbsolutePath() + File.separator + "zip" + File.separator;
        }
    }

    public static boolean isConsoleLogOpen() {
        return false;
    }

    public static void setFolder() {

        if (AcceleratorApplication.application.isMainProcess()) {
            // Only the main process writes the folder name, so other processes keep whatever name
            // is already stored. The pattern has one-second resolution, so two calls within the
            // same second produce the same name.
            String name = new SimpleDateFormat("yy_MM_dd_HH_mm_ss", Locale.CHINA).format(new Date());
            MMKV mmkv = AppCache.configStore.getValue();
            if (mmkv != null) {
                mmkv.encode("logger_dir_current", name);
            }
        }

        LogHolder.log.i(AppLogger.logger.tag, "initLogIfNotOnline");

        if (isConsoleLogOpen()) {
            LogHolder.log.i(AppLogger.logger.tag, "setUpLoadCOnfig_debug-->true");
            // These interim sinks let the setup messages below be logged before Xlog is open.
            // defaultLog keeps this sink afterwards, while log is replaced once Xlog starts.
            LogHolder.defaultLog.p = new DebugSink();
            LogHolder.log.p = new DebugSink();
        } else {
            LogHolder.log.i(AppLogger.logger.tag, "setUpLoadCOnfig_debugelse-->false");
            LogHolder.defaultLog.p = new ReleaseSink();
            LogHolder.log.p = new ReleaseSink();
        }

        String loggerDir = getLogCurrentDirPath();


        // This path is always under internal storage, whatever external or internal choice was
        // made for loggerDir.
        File file = new File(AcceleratorApplication.application.getFilesDir(), "xlog");

        if (!file.exists())
            file.mkdirs();

        final String path = file.getPath();

        ((LogSink) LogHolder.log.p).w(LogSetupLogger.logger.tag, "path = %s", new Object[]{loggerDir});

        String processName = "";

        // Finds this process's name by matching its pid among the running processes. Any failure,
        // including a null list from getRunningAppProcesses, is caught and leaves the name empty.
        try {
            int pid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) AcceleratorApplication.application
                    .getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (pid == appProcess.pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        String namePrefix = processName.replace(':', '.') + "_v1" + "_";
        namePrefix = namePrefix + "1.0.4.2";

        ((LogSink) LogHolder.log.p).w(LogSetupLogger.logger.tag, "namePrefix = %s", new Object[]{namePrefix});

        // init xlog
        Xlog xlog = new Xlog();
        // Xlog must be opened before it is installed with setLogImp and before LogHolder.log
        // switches to XlogSink, so that the sink writes into an open log.
        Xlog.open(true, getLogLevel(), 0, path, loggerDir, namePrefix,
                "572d1e2710ae5fbca54c76a382fdd44050b3a675cb2bf39feebe85ef63d947aff0fa4943f1112e8b6af34bebebbaefa1a0aae055d9259b89a1858f7cc9af9df1");
        Log.setLogImp(xlog);
        LogHolder.log.p = new XlogSink();
        Log.setConsoleLogOpen(isConsoleLogOpen());

        LogSetupLogger.logger.log("****** initLogger ****** ： " + Thread.currentThread().getName());
        LogHolder.log.i(AppLogger.logger.tag, "****** initLogger ******");
    }
}
