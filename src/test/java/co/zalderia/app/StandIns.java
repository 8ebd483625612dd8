package co.zalderia.app;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.StatsServer;

/**
 * Starts the stand-in servers of stubs/ on this machine, once per test JVM: used by the start
 * (AppStart) and by the tests that talk to a server. The API server starts with a signed-up user
 * (demo_user / demo1234), servers in several countries (some of them unreachable) and an update to
 * version 2; tests add their own data through {@link #api}. The stats server keeps the events it
 * receives for tests to read back ({@link #stats}). It also gives the phone its ANDROID_ID, which every
 * phone has and Robolectric's lacks (its settings are new in each test).
 */
public final class StandIns {

    private static boolean started;
    /** The API server stand-in (api.service.example). */
    public static ApiServer api;
    /** The stats server stand-in (stats.example, rpt.report-host.example). */
    public static StatsServer stats;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5c2e8a41f07b93d6");
        if (started) {
            return;
        }
        started = true;
        api = ApiServer.start();
        api.addUser("demo_user", "demo1234");
        api.addServer("US", "United States", false, true);
        api.addServer("US", "United States", false, false);
        api.addServer("DE", "Germany", false, true);
        api.addServer("JP", "Japan", false, true);
        api.addServer("SG", "Singapore", false, false);
        api.addServer("GB", "United Kingdom", true, true);
        api.publishUpdate(2, ApiServer.placeholderApk(2));
        stats = StatsServer.start();
    }
}
