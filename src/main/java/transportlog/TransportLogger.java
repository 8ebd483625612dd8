package transportlog;

import android.util.Log;

/** The datatransport library's log calls (used by the library copy in CallbackAdapter): Logcat. */
public class TransportLogger {
    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void error(String tag) {
        Log.e(tag, "request failed");
    }
}
