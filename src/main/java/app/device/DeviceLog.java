package app.device;

import logging.Logger2;

/** The device helpers' logger, as static calls. */
public class DeviceLog {
    public static final Logger2 logger = Logger2.getLogger(DeviceLog.class.getName());

    public static void error(String msg) {
        logger.error(msg);
    }
}
