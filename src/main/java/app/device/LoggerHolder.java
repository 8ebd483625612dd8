/*
 * Holds one shared logger named after this class for the package.
 */
package app.device;

import logging.Logger2;

public class LoggerHolder {
    public static Logger2 logger = Logger2.getLogger(LoggerHolder.class.getName());
}
