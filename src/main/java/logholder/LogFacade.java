package logholder;

import logsink.LogSink;
import logsinks.DebugSink;

/**
 * The log facade that every LogHolder name refers to: {@link #p} is the active sink, and the
 * short methods write one finished line to it (c = error, i/l = info, y = warn).
 */
public class LogFacade {
    /** The active sink; the start sets it (LogHolder.setPrinter, LoggerSpecter). */
    public volatile LogSink p = new DebugSink();
    /** Always the sink that {@link #p} is at the time of the call. */
    public final LogSink sink = (priority, tag, message) -> p.print(priority, tag, message);

    public void c(String tag, Throwable tr) {
        p.printErrStackTrace(tag, tr, "");
    }

    public void c(String tag, String msg) {
        p.error(tag, msg);
    }

    public void error(String tag, Throwable tr) {
        c(tag, tr);
    }

    public void error(String tag, String msg) {
        c(tag, msg);
    }

    public void i(String tag, String msg) {
        p.info(tag, msg);
    }

    public void l(String tag, String msg) {
        i(tag, msg);
    }

    public void info(String tag, String msg) {
        i(tag, msg);
    }

    public void y(String tag, String msg) {
        p.warn(tag, msg);
    }

    public void warn(String tag, String msg) {
        y(tag, msg);
    }
}
