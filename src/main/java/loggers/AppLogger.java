/*
 * Gives the application one shared logger, tagged AcceleratorApplication.
 */
package loggers;

import logging.Logger2;

/** The application's logger. */
public class AppLogger {
    public static final Logger2 logger = Logger2.getLogger("AcceleratorApplication");
}
