package logsinks;

import com.dalbemex.xlog.Log;

import logsink.LogSink;

/** Writes every line to the xlog file appender (com.dalbemex.xlog.Log). */
public class XlogSink implements LogSink {
    @Override
    public void print(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
