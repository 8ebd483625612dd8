// Stand-in for the Mars xlog Log facade (com.tencent.mars.xlog.Log under the maker's package): lines go
// to the Xlog appender set with setLogImp, and to Logcat too while the console log is open.
package com.dalbemex.xlog;

public class Log {
    private static Xlog logImp;
    private static boolean consoleLogOpen;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    /** One finished line at an android.util.Log priority. */
    public static void println(int priority, String tag, String message) {
        if (logImp != null) {
            Xlog.write(priority, tag, message);
        }
        if (consoleLogOpen || logImp == null) {
            android.util.Log.println(priority, tag, message);
        }
    }

    public static void appenderFlush() {
        Xlog.flush();
    }

    public static void appenderClose() {
        Xlog.close();
    }
}
