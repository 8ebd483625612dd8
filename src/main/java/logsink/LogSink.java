/*
 * Turns each level or alias call into one formatted line and hands it to print at an
 * android.util.Log priority, so an implementer overrides print alone. Formatting copes with a null
 * format, no arguments and format strings that don't match their arguments, and the Throwable
 * variants append the stack trace to the message.
 */
package logsink;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Where log lines end up (Logcat, nothing, or the xlog file), in the style of the Mars xlog Log:
 * a tag, a format and its arguments, and an optional Throwable. A sink implements only
 * {@link #print}; every other name that callers use leads there.
 */
public interface LogSink {

    /** Writes one finished line at an android.util.Log priority. */
    void print(int priority, String tag, String message);

    /**
     * Builds the line: a null fmt gives "null", no arguments leave fmt as it is (so a literal % in
     * it survives), and a format that String.format rejects falls back to fmt followed by each
     * argument after a space.
     */
    static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        // Example: format("id %d", "x") throws an IllegalFormatConversionException, so the line
        // becomes "id %d x".
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            StringBuilder line = new StringBuilder(fmt);
            for (Object arg : args) {
                line.append(' ').append(arg);
            }
            return line.toString();
        }
    }

    /**
     * The level methods differ only in the priority they pass; every other name below delegates to
     * info, warn or error.
     */
    default void verbose(String tag, String fmt, Object... args) {
        print(Log.VERBOSE, tag, format(fmt, args));
    }

    default void debug(String tag, String fmt, Object... args) {
        print(Log.DEBUG, tag, format(fmt, args));
    }

    default void info(String tag, String fmt, Object... args) {
        print(Log.INFO, tag, format(fmt, args));
    }

    default void logInfo(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    default void log(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    default void logFormatted(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    default void printFormatted(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    default void printf(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    default void warn(String tag, String fmt, Object... args) {
        print(Log.WARN, tag, format(fmt, args));
    }

    default void w(String tag, String fmt, Object... args) {
        warn(tag, fmt, args);
    }

    default void write(String tag, String fmt, Object... args) {
        warn(tag, fmt, args);
    }

    default void error(String tag, String fmt, Object... args) {
        print(Log.ERROR, tag, format(fmt, args));
    }

    default void logError(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    /** Mars xlog's printErrStackTrace: the message, then the stack of the Throwable. */
    default void printErrStackTrace(String tag, Throwable tr, String fmt, Object... args) {
        // The formatted message and the Throwable's stack trace are joined by two spaces and sent
        // as a single ERROR line.
        print(Log.ERROR, tag, format(fmt, args) + "  " + Log.getStackTraceString(tr));
    }

    /**
     * This error overload differs from the one above only by its Throwable, which routes it to the
     * stack-trace path.
     */
    default void error(String tag, Throwable tr, String fmt, Object... args) {
        printErrStackTrace(tag, tr, fmt, args);
    }

    default void t(String tag, Throwable tr, String fmt, Object... args) {
        printErrStackTrace(tag, tr, fmt, args);
    }

    default void write(String tag, Throwable tr, String fmt, Object... args) {
        printErrStackTrace(tag, tr, fmt, args);
    }

    default void writeError(String tag, Throwable tr, String fmt, Object... args) {
        printErrStackTrace(tag, tr, fmt, args);
    }

    default void logError(String tag, Throwable tr, String fmt, Object... args) {
        printErrStackTrace(tag, tr, fmt, args);
    }

    default void printThrowable(String tag, Throwable tr, String fmt, Object... args) {
        printErrStackTrace(tag, tr, fmt, args);
    }
}
