package logging;

import logholder.LogHolder;

/**
 * The app's tagged logger: each class holds one, named after itself, and writes through the log
 * facade (LogHolder) to whichever sink is active. Messages may carry %s-style arguments.
 */
public class Logger2 {
    public final String tag;
    /** The same tag, under the name some callers read. */
    public final String name;

    public Logger2(String tag) {
        this.tag = tag;
        this.name = tag;
    }

    public static Logger2 getLogger(String tag) {
        return new Logger2(tag);
    }

    public static Logger2 create(String tag) {
        return new Logger2(tag);
    }

    public static Logger2 createEx(String tag) {
        return new Logger2(tag);
    }

    public static Logger2 forName(String tag) {
        return new Logger2(tag);
    }

    public void debug(String msg, Object... args) {
        LogHolder.delegate.p.debug(tag, msg, args);
    }

    public void d(String msg) {
        debug(msg);
    }

    public void trace(String msg) {
        debug(msg);
    }

    public void info(String msg, Object... args) {
        LogHolder.delegate.p.info(tag, msg, args);
    }

    public void log(String msg) {
        info(msg);
    }

    public void print(String msg) {
        info(msg);
    }

    public void warn(String msg, Object... args) {
        LogHolder.delegate.p.warn(tag, msg, args);
    }

    public void w(String msg) {
        warn(msg);
    }

    public void error(String msg, Object... args) {
        LogHolder.delegate.p.error(tag, msg, args);
    }

    public void e(String msg) {
        error(msg);
    }

    public void critical(String msg) {
        error(msg);
    }

    public void reportError(String msg) {
        error(msg);
    }

    public void failure(String msg) {
        error(msg);
    }

    public void error(Throwable tr, String msg, Object... args) {
        LogHolder.delegate.p.error(tag, tr, msg, args);
    }
}
