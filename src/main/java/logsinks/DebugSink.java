/*
 * Sends each finished line to Logcat at the priority it was given.
 */
package logsinks;

import android.util.Log;

import logsink.LogSink;

/** Writes every line to Logcat. */
public class DebugSink implements LogSink {
    @Override
    public void print(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
