package core;

import android.util.Log;

import app.report.StatFacade;

import co.zalderia.app.AcceleratorApplication;

import logging.Logger2;

/**
 * The process's uncaught-exception handler: logs the crash, sends the queued stats and writes the
 * log file out, then hands the crash to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final Logger2 logger = Logger2.getLogger(CrashHandler.class.getName());
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            logger.error("uncaught exception in %s: %s", thread.getName(), Log.getStackTraceString(e));
            if (StatFacade.statReporter != null) {
                StatFacade.statReporter.handleReportOnCrash();
            }
            AcceleratorApplication.instance.flushLog();
        } catch (Throwable t) {
            Log.e("CrashHandler", "while handling a crash", t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
