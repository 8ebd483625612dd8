package app.privacy.ui;

import logging.Logger2;

/** The privacy dialog's logger, as static calls. */
public class AppLogger {
    public static final Logger2 logger = Logger2.getLogger("app.privacy.ui.PrivacyDialog");

    public static void info(String msg) {
        logger.info(msg);
    }

    public static void debug(String msg) {
        logger.debug(msg);
    }
}
