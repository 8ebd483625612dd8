package co.zalderia.app;

/**
 * Starts the stand-in servers of stubs/ on this machine, once per test JVM: used by the start
 * (AppStart) and by the tests that talk to a server.
 */
public final class StandIns {

    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // none yet
    }
}
