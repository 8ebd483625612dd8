package logholder;

import logsink.LogSink;

/**
 * Holds the app's one log facade. Callers reach it under several field names; all of them are the
 * same object.
 */
public class LogHolder {
    public static final LogFacade delegate = new LogFacade();
    public static final LogFacade current = delegate;
    public static final LogFacade manager = delegate;
    public static final LogFacade backend = delegate;
    public static final LogFacade dispatcher = delegate;
    public static final LogFacade printer = delegate;
    public static final LogFacade log = delegate;
    public static final LogFacade defaultLog = delegate;
    public static final LogFacade config = delegate;
    public static final LogFacade logConfig = delegate;
    public static final LogFacade instance = delegate;
    public static final LogFacade logger = delegate;

    /** Makes {@code sink} the one that every log line goes to. */
    public static void setPrinter(LogSink sink) {
        delegate.p = sink;
    }
}
