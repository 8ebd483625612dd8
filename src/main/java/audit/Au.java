package audit;

import logging.Logger2;

/**
 * The audit flag of this process: set once the remote set-up has run (SplashActivity), after which
 * it is skipped.
 */
public class Au {
    public static final Logger2 logger = Logger2.getLogger(Au.class.getName());
    private static volatile boolean audited;

    public static boolean isAudited() {
        return audited;
    }

    public static void setAudited(boolean value) {
        audited = value;
    }
}
