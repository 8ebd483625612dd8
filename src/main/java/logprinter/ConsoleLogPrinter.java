package logprinter;

import logsinks.DebugSink;

/** The console printer that the start installs when console logging is on: Logcat. */
public class ConsoleLogPrinter extends DebugSink {
}
