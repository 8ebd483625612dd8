package app.nettest;

import logging.Logger2;

/** The logger of the installed-apps lookup. */
public class AppLog {
    public static final Logger2 logger = Logger2.getLogger(AppLog.class.getName());
}
