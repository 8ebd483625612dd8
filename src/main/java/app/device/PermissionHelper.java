package app.device;

import logging.Logger2;

/** The logger of the device helpers' permission checks. */
public class PermissionHelper {
    public static final Logger2 LOG = Logger2.getLogger(PermissionHelper.class.getName());
}
