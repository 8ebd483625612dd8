package status;

import co.zalderia.app.AcceleratorApplication;

import logging.Logger2;

/** Notes that a process other than the main one has finished its set-up. */
public class AppStatusHelper {
    public static final Logger2 logger = Logger2.getLogger(AppStatusHelper.class.getName());

    public static void start() {
        logger.info("process %s started", AcceleratorApplication.instance.currentProcessName());
    }
}
