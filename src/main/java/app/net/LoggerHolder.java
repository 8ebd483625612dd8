/*
 * Holds one shared Logger2 whose tag ParamUrlBuilder's URL logging uses.
 */
package app.net;

import logging.Logger2;

public class LoggerHolder {
    public static final Logger2 log = Logger2.getLogger(LoggerHolder.class.getName());
}
