package loggers;

import logging.Logger2;

/** The logger of the log set-up (LoggerSpecter). */
public class LogSetupLogger {
    public static final Logger2 logger = Logger2.getLogger("LoggerSpecter");
}
