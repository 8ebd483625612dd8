/*
 * Drives usage events through the app under Robolectric and checks what StandIns.stats receives,
 * either as single live events or as zip archives of cached events. setUp resets the answer status
 * and the recorded events and archives, then each test picks a connection with network, which
 * broadcasts CONNECTIVITY_ACTION so the app chooses how to send. Uploads finish on other threads,
 * so results are polled with await and read through live, archives and holds, which filter the
 * live events, the received archive names and the cache files on disk.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import app.privacy.ui.PrivacyDialog;
import app.stat.StatConfig;
import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;
import co.zalderia.app.StandIns;
import co.zalderia.app.splash.SplashActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Usage statistics: from StatFacade through the reporter, the worker and the cache files to the stats server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * The running Application; network uses it for the connectivity service and to send the
     * broadcast.
     */
    private final AcceleratorApplication app = AcceleratorApplication.instance;

    @Before
    public void setUp() throws Exception {
        // Started before the resets below, so each test begins with a 200 answer and no events or
        // archives left from an earlier test.
        StandIns.start();
        StandIns.stats.status = 200;
        StandIns.stats.events.clear();
        StandIns.stats.archives.clear();
        // Reported mounted so the stats cache kept on shared storage is available to the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Makes the given network type (-1: none) the only connected one and tells the app. */
    private void network(int type) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Cleared first so that with type -1 no network is active once the loop ends.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Both types get a fresh NetworkInfo on each call, so a type connected earlier is marked
        // DISCONNECTED again; network(TYPE_WIFI) after network(TYPE_MOBILE) leaves only wifi
        // connected.
        for (int t : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Each type is reported available, but connected only when it matches the requested
            // type.
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
            shadowOf(connectivity).setNetworkInfo(t, info);
            if (t == type) {
                shadowOf(connectivity).setActiveNetworkInfo(info);
            }
        }
        // The app does not see the shadow state by itself; the broadcast tells it, and idling the
        // main looper delivers the broadcast to its receivers before network returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 100 ms up to 400 times, about 40 s, which covers the worker's 15 s of pauses;
     * the final assert fails the test if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // the worker pauses before each of its first five tasks (5 + 4 + 3 + 2 + 1 s)
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Events received one at a time, not inside archives; evtKey.equals is called on the argument,
     * so an event without a key is skipped instead of throwing.
     */
    private static List<JSONObject> live(String evtKey) {
        return StandIns.stats.events.stream().filter(e -> evtKey.equals(e.getString("evtKey"))).collect(Collectors.toList());
    }

    /** The archives received whose name starts with the prefix, each with its events' keys. */
    private static List<String> archives(String prefix) {
        // Read under the map's own lock, so writers that take the same lock cannot change it while
        // the stream runs.
        synchronized (StandIns.stats.archives) {
            // Each entry becomes its name followed by its event keys, e.g.
            // "x_accelerator_1.0.0.zip[left-over]", which the tests then match with contains,
            // endsWith or a regex.
            return StandIns.stats.archives.entrySet().stream().filter(a -> a.getKey().startsWith(prefix))
                    .map(a -> a.getKey() + a.getValue().stream().map(e -> e.getString("evtKey")).collect(Collectors.toList()))
                    .collect(Collectors.toList());
        }
    }

    /**
     * A failed read, such as a file not yet written, counts as not holding the text, so await
     * keeps polling.
     */
    private static boolean holds(File file, String text) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aPageVisitReachesTheStatsServerAsOneEvent() throws Exception {
        // Main-looper work left from the app's start runs before the network is set.
        shadowOf(Looper.getMainLooper()).idle();
        network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Other visitpath events can arrive too, so the one for SplashActivity is picked out by
        // value.name.
        await(() -> live("userbehavior-visitpath").stream()
                .anyMatch(e -> SplashActivity.class.getName().equals(e.getJSONObject("value").getString("name"))));
        JSONObject event = live("userbehavior-visitpath").stream()
                .filter(e -> SplashActivity.class.getName().equals(e.getJSONObject("value").getString("name")))
                .findFirst().get();
        assertEquals("accelerator", event.getString("module"));
        assertEquals("NET_TYPE_WIFI", event.getString("network"));
        assertEquals(SplashActivity.class.getName(), event.getString("pageName"));
        assertEquals("enter", event.getJSONObject("value").getString("action"));
        assertEquals(32, event.getString("mid").length());
        assertEquals("immediate", event.getString("target"));
    }

    @Test
    public void withoutANetworkEventsArePostedAtOnce() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        network(-1);

        // Both events must arrive live with no connected network, and the availability event must
        // report false.
        await(() -> !live("send_net_state").isEmpty() && !live("net-state-available").isEmpty());
        assertFalse(live("net-state-available").get(0).getJSONObject("value").getBooleanValue("isNetAvailable"));
    }

    @Test
    public void onMobileDataEventsWaitInTheBufferThenGoAsOneZip() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        network(ConnectivityManager.TYPE_MOBILE);
        // The buffer file for module accelerator with prefix cache_buffer_.
        File buffer = new File(StatConfig.buildFilePath("accelerator", "cache_buffer_"));
        // Marks the buffer as just begun, so the next event stays in it rather than rolling it
        // over.
        StatConfig.lastBufferTime = System.currentTimeMillis();
        StatFacade.reportTicketStatus("timeout", true);
        await(() -> holds(buffer, "check-ticket-status"));
        // On mobile data the event is only in the buffer file and has not gone out live.
        assertTrue(live("check-ticket-status").isEmpty());

        // 30 s later the next event rolls the buffer into a zip, which is uploaded
        StatConfig.lastBufferTime -= 31_000;
        // This event only triggers the rollover; the test looks for the earlier event in the
        // archive.
        StatFacade.reportBindAccount("bindFailed", "no account", "");
        await(() -> archives("cache_buffer_accelerator_").stream().anyMatch(a -> a.contains("check-ticket-status")));
        assertTrue(live("check-ticket-status").isEmpty());
        // Every archive holding the earlier event must be named cache_buffer_accelerator_, then
        // digits, then _1.0.0.zip, and the event must still not have gone live.
        assertTrue(archives("cache_buffer_accelerator_").stream().filter(a -> a.contains("check-ticket-status"))
                .allMatch(a -> a.matches("cache_buffer_accelerator_\\d+_1\\.0\\.0\\.zip.*")));
    }

    @Test
    public void onWifiTheCacheThreadUploadsEveryZipAndKeepsWhatTheServerRefused() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        network(ConnectivityManager.TYPE_MOBILE);
        // The server refuses with 503 while the app is still on mobile data.
        StandIns.stats.status = 503;
        // a stat file that an earlier version left in the stat folder
        File dir = new File(StatConfig.statDir);
        // Written before the switch to wifi, so the cache thread finds it and packs it into a zip.
        Files.write(new File(dir, "1000_accelerator.stat").toPath(),
                "{\"evtKey\":\"left-over\"}\n".getBytes(StandardCharsets.UTF_8));

        network(ConnectivityManager.TYPE_WIFI);
        await(() -> dir.listFiles((d, name) -> name.endsWith("_accelerator_1.0.0.zip")).length == 1);
        // Four more seconds of 503 answers must still leave exactly one zip: a refused upload
        // keeps its file and adds no copy.
        Thread.sleep(4000);
        assertEquals(1, dir.listFiles((d, name) -> name.endsWith("_accelerator_1.0.0.zip")).length);

        StandIns.stats.status = 200;
        // Once the server answers 200, retries empty the folder of every zip, and the received
        // archive carries the leftover event's key.
        await(() -> dir.listFiles((d, name) -> name.endsWith(".zip")).length == 0);
        assertTrue(archives("").stream().anyMatch(a -> a.endsWith("_accelerator_1.0.0.zip[left-over]")));
    }

    @Test
    public void beforeTheComponentStartsEventsWaitInTheDelayFileUntilTheUploadTask() throws Exception {
        // as in a fresh process: the facade's first reporter, before the app component has started
        StatFacade.statReporter = new AcceleratorStatistics();
        // The component has not started, so the event goes to the uninit_delay_ file and not out
        // live.
        StatFacade.reportUpdateError("downloadFailed1", "timeout");
        File delay = new File(StatConfig.buildFilePath("accelerator", "uninit_delay_"));
        await(() -> holds(delay, "update_error"));
        assertTrue(live("update_error").isEmpty());

        // Idling the main looper lets the component start; the test then expects the delay file
        // uploaded as an uninit_delay_accelerator_ archive and deleted, and the facade switched to
        // AppStatistics.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> archives("uninit_delay_accelerator_").stream().anyMatch(a -> a.contains("update_error")));
        assertTrue(StatFacade.statReporter instanceof AppStatistics);
        assertFalse(delay.exists());
    }

    @Test
    public void rejectingThePrivacyTermsSendsTheQueuedEventsBeforeTheAppEnds() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        network(ConnectivityManager.TYPE_WIFI);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Five sign-in events queued while the privacy dialog is showing.
        for (int i = 0; i < 5; i++) {
            StatFacade.reportSignIn("rejecting" + i, "wrong password");
        }
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag(PrivacyDialog.class.getCanonicalName());
        // The asserts follow the click with no await, so the queued sign-ins and a
        // private_statement event with is_agree false must already have been sent when the click
        // returns.
        dialog.getDialog().findViewById(R.id.tv_privacy_reject).performClick();

        assertEquals(5, live("sign-in").stream().filter(e -> e.getJSONObject("value").getString("userName").startsWith("rejecting")).count());
        assertTrue(live("private_statement").stream().anyMatch(e -> !e.getJSONObject("value").getBooleanValue("is_agree")));
    }
}
