package logging;

import android.util.Log;

/**
 * The lowest android.util.Log level that the image code logs (Fresco's FLog level).
 */
public final class LogConfig {
    public static int minLevel = Log.WARN;

    private LogConfig() {
    }
}
