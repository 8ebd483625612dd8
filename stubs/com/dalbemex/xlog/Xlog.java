// Stand-in for the Mars xlog native appender (libmarsxlog, not to be had here): open() names the
// log folder and file prefix, and the lines are written as plain text to
// <logDir>/<prefix>_<yyyyMMdd>.xlog; the native appender's compression and encryption are left out.
package com.dalbemex.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    static final Object lock = new Object();
    static String logDir;
    static String prefix;
    static int level;
    static Writer writer;
    static String fileName;

    /**
     * Opens the appender. Level as in Mars: 0 verbose, 1 debug, 2 info, 3 warning, 4 error; lines
     * below it are dropped. The cache folder, mode and public key are not used by the stand-in.
     */
    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                            String namePrefix, String pubKey) {
        synchronized (lock) {
            close();
            Xlog.level = level;
            Xlog.logDir = logDir;
            Xlog.prefix = namePrefix;
            new File(logDir).mkdirs();
        }
    }

    /** Appends one line; android.util.Log priorities 2..6 are Mars levels 0..4. */
    static void write(int priority, String tag, String message) {
        synchronized (lock) {
            if (logDir == null || priority - 2 < level) {
                return;
            }
            Date now = new Date();
            String name = prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog";
            try {
                if (writer == null || !name.equals(fileName)) {
                    close();
                    writer = new FileWriter(new File(logDir, name), true);
                    fileName = name;
                }
                writer.write("[" + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - 2))) + "]["
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "]["
                        + tag + "] " + message + "\n");
            } catch (IOException e) {
                android.util.Log.w("Xlog", "write: " + e);
            }
        }
    }

    static void flush() {
        synchronized (lock) {
            try {
                if (writer != null) {
                    writer.flush();
                }
            } catch (IOException e) {
                android.util.Log.w("Xlog", "flush: " + e);
            }
        }
    }

    static void close() {
        synchronized (lock) {
            flush();
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                android.util.Log.w("Xlog", "close: " + e);
            }
            writer = null;
            fileName = null;
        }
    }
}
