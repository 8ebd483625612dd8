package logprinter;

import logsinks.XlogSink;

/** The file printer that the start installs when console logging is off: the xlog file. */
public class FileLogPrinter extends XlogSink {
}
