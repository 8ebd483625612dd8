/*
 * Robolectric tests for SplashActivity: the launch-day counter kept in the config store, the
 * privacy dialog's agree, reject and link paths, and the path taken when consent was given
 * earlier. setUp routes every stat event to a Recorder, marks consent as still pending and clears
 * the audit flag, so the dialog shows unless a test changes that. launch builds the splash and
 * drains the main looper. startedMain checks that the next activity is MainActivity with "from"
 * set to 1. NoExit turns the JVM exit that the reject path triggers into an exception the test can
 * catch.
 */
package co.zalderia.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static co.zalderia.app.AcceleratorApplicationTest.serviceMessages;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.privacy.ui.PrivacyDialog;
import app.report.StatFacade;
import app.report.StatReporter;
import app.settings.AppCache;
import audit.Au;
import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;
import co.zalderia.app.main.MainActivity;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The splash: launch-day count, privacy consent, and the step to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The one running application, read once when each test instance is created.
     */
    private final AcceleratorApplication app = AcceleratorApplication.instance;
    /**
     * Collects every event and the flush call, so the assertions can inspect them.
     */
    private final Recorder stats = new Recorder();
    private MMKV config;

    @Before
    public void setUp() {
        // Drains work left on the main looper before the reporter is swapped.
        shadowOf(Looper.getMainLooper()).idle();
        // the stat events the splash sends, whichever way it reaches the reporter
        app.getAppComponent().register(StatReporter.class, stats);
        // Set as well because the splash may reach the reporter through StatFacade instead of the
        // component.
        StatFacade.statReporter = stats;
        config = AppCache.configStore.getValue();
        // true means consent is still pending, so the privacy dialog shows; the earlier-agreed
        // test sets false to skip it.
        config.encode("private_statement", true);
        Au.setAudited(false);
    }

    private ActivityController<SplashActivity> launch(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Runs what the splash posted during setup, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private PrivacyDialog privacyDialog(SplashActivity activity) {
        // The dialog is looked up by its canonical class name as tag; this gives null when it was
        // never shown.
        return (PrivacyDialog) activity.getSupportFragmentManager().findFragmentByTag(PrivacyDialog.class.getCanonicalName());
    }

    private Intent startedMain() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("MainActivity started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 would make this fail if the extra were missing.
        assertEquals(1, next.getIntExtra("from", 0));
        return next;
    }

    @Test
    public void launchDayCountGrowsOnlyOnANewDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // A last launch dated yesterday makes this launch count as a new day.
        config.encode("launch_time_last", yesterday.getTimeInMillis());
        config.encode("launch_app_day", 3);

        launch(null);
        // 3 becomes 4, and the stored time moves forward to this launch.
        assertEquals(4, config.decodeInt("launch_app_day", 0));
        assertTrue(config.decodeLong("launch_time_last", 0) > yesterday.getTimeInMillis());
        launch(null);
        // The second launch falls on the same day, so the count stays at 4.
        assertEquals(4, config.decodeInt("launch_app_day", 0));
    }

    @Test
    public void agreeingIsReportedStoredAndGoesToMain() {
        SplashActivity activity = launch(null).get();
        assertTrue(privacyDialog(activity).getDialog().isShowing());

        // tv_privacy_state is the agree control.
        privacyDialog(activity).getDialog().findViewById(R.id.tv_privacy_state).performClick();

        assertTrue(stats.events.contains("private_statement{\"is_agree\":true}"));
        // Agreeing stores false, and the default true shows that the key was really written.
        assertFalse(config.decodeBool("private_statement", true));
        // Without a deep link, main gets no "web_url" extra.
        assertNull(startedMain().getStringExtra("web_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectingIsReportedFlushedAndEndsTheAppWhenTheSplashCloses() {
        ActivityController<SplashActivity> controller = launch(null);
        privacyDialog(controller.get()).getDialog().findViewById(R.id.tv_privacy_reject).performClick();

        assertTrue(stats.events.contains("private_statement{\"is_agree\":false}"));
        // Rejecting calls handleReportOnCrash, so pending stats are sent before the app ends.
        assertTrue(stats.flushed);
        // Consent stays pending after a reject, so the next launch asks again.
        assertTrue(config.decodeBool("private_statement", false));
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // closing the splash runs exitApp: the exit event reaches the VPN service, the process ends
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // Destroying the splash runs exitApp, which reaches System.exit and so NoExit's
            // checkExit.
            controller.pause().stop().destroy();
            fail("the process should end");
        } catch (SecurityException exit) {
            // Status 0 travels in the exception message.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // 49 is the message code the service must have received.
        assertTrue(serviceMessages(app).contains(49));
    }

    @Test
    public void theLinksOpenTheirPageOnlyWithANetwork() {
        PrivacyDialog dialog = privacyDialog(launch(null).get());
        Spanned text = (Spanned) ((TextView) dialog.getDialog().findViewById(R.id.ast_content)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The dialog text holds exactly two clickable links.
        assertEquals(2, links.length);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Kept so that the network can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        links[0].onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network the click opens no web page dialog.
        assertNull(dialog.getParentFragmentManager().findFragmentByTag("SimpleWebViewDialog"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (ClickableSpan link : links) {
            link.onClick(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Online, both links are clicked in turn; the page found by tag must show the privacy URL.
        DialogFragment page = (DialogFragment) dialog.getParentFragmentManager().findFragmentByTag("SimpleWebViewDialog");
        assertTrue(page.getDialog().isShowing());
        assertEquals("https://www.appsite.example/aboutme/protocol_privacy.html", page.requireArguments().getString("url"));
    }

    @Test
    public void agreedEarlierTheServiceReadyStepFetchesRemoteConfigAndOpensTheLinkOnMain() throws Exception {
        // false means the user agreed earlier, so no dialog shows and init starts at once.
        config.encode("private_statement", false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalderia://open?webURL=https%3A%2F%2Fwww.appsite.example%2Fnews"));

        SplashActivity activity = launch(link).get();
        assertNull(privacyDialog(activity));
        assertTrue(activity.getInitStarted());
        // Remote Config was fetched (FetchResultHandler reports the outcome and stores the values)
        assertTrue(stats.events.toString().contains("remote_config{"));
        // The fetch path sets the audit flag that setUp cleared.
        assertTrue(Au.isAudited());

        // the splash leaves after its 2 s timer (a java.util.Timer: wall-clock time)
        for (long end = System.currentTimeMillis() + 10_000; shadowOf(app).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) {
            // Polls every 50 ms for up to 10 s, because the splash timer runs on a real thread and
            // idling the looper cannot advance it.
            Thread.sleep(50);
        }
        assertEquals("https://www.appsite.example/news", startedMain().getStringExtra("web_url"));
        // The raw deep-link URI is reported as it came, encoding included.
        assertTrue(stats.events.contains("backflow-uri{\"uri\":\"" + link.getData() + "\"}"));
    }

    @Test
    public void anAuditedProcessSkipsRemoteConfig() {
        Au.setAudited(true);

        assertTrue(launch(null).get().getInitStarted());
        // An audited process starts init but sends no remote_config event, so no fetch ran.
        assertFalse(stats.events.toString().contains("remote_config{"));
    }

    /** Lets everything through but the end of the JVM, which exitApp asks for. */
    public static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The status is put in the message so a test can check it, as the reject test does
            // with "exit 0".
            throw new SecurityException("exit " + status);
        }
    }

    /** A stat reporter that keeps what it is given. */
    public static class Recorder implements StatReporter {
        /**
         * Key-value events are stored as "k=v", JSON ones as the key followed directly by the JSON
         * text.
         */
        public final List<String> events = new ArrayList<>();
        boolean flushed;

        @Override
        public void recordKeyValue(String k, String v) {
            events.add(k + "=" + v);
        }

        @Override
        public void recordJsonValue(String k, JSONObject v) {
            // Visit-path events are dropped, so the splash's navigation tracking does not crowd
            // the list.
            if (!"userbehavior-visitpath".equals(k)) {
                events.add(k + v);
            }
        }

        @Override
        public void recordEvent(String k, JSONObject v, boolean b) {
            events.add(k + v);
        }

        @Override
        public void handleReportOnCrash() {
            // Only the reject path's flush sets this; it is never reset, since each test gets a
            // new Recorder.
            flushed = true;
        }

        @Override
        public void attachContext(Context context) {
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onSave() {
        }
    }
}
