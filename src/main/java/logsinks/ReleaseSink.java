package logsinks;

import logsink.LogSink;

/** The quiet sink of a build without console logging: lines are dropped. */
public class ReleaseSink implements LogSink {
    @Override
    public void print(int priority, String tag, String message) {
    }
}
