/*
 * Drives AboutActivity through its binding's views under Robolectric and checks the intents it
 * starts, its toasts, dialogs and the values it stores. Each test calls start(), which keeps the
 * controller that close() tears down; close() also clears the stored daily connect count so one
 * test's count never reaches the next. Tests that open Telegram first call
 * loadConfigAndTelegram(), which loads the server config and registers a Telegram activity. The
 * free-connect test swaps RxJava's computation scheduler for a TestScheduler to move time by hand,
 * and its finally block unwinds the VPN, services and shared states.
 */
package co.zalderia.app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import app.accelerator.vpn.InitMainHttp;
import app.device.MidProvider;
import app.settings.AppCache;
import co.zalderia.app.R;
import co.zalderia.app.PhoneServices;
import co.zalderia.app.StandIns;
import co.zalderia.app.main.ConnectTest;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.main.MainViewModel;
import co.zalderia.app.main.MainActivityTest;
import co.zalderia.app.v2ray.V2RayConnectHelper;
import co.zalderia.app.web.WebPageActivity;
import com.belvetec.ang.service.V2RayServiceManager;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Set by start() so that close() can take down the activity each test built.
     */
    private ActivityController<AboutActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        // The connect count lives in the shared config store, which outlives a test; without this,
        // the limit test's 3 or the free-connect test's 1 would change what the next test sees.
        AppCache.configStore.getValue().remove("temporary_connect_times");
    }

    private AboutActivity start() {
        controller = Robolectric.buildActivity(AboutActivity.class).setup();
        // Runs work posted during setup so the views hold their final values before the assertions
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Terms and privacy open their pages only with a network (else the no-network toast); back closes. */
    @Test
    public void pagesOpenWithANetworkAndBackCloses() {
        AboutActivity activity = start();
        activity.getBinding().leftFrame.performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://www.appvendor.example/aboutme/service_agreement.html", terms.getStringExtra("url"));
        activity.getBinding().bottomFrame.performClick();
        assertEquals("https://www.appvendor.example/aboutme/protocol_privacy.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity take the no-network branch, so the click starts
        // nothing and shows the net_fail toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getBinding().leftFrame.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.net_fail), ShadowToast.getTextOfLatestToast());

        ((View) activity.getBinding().header.second).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The installed version shows; the stand-in store offers no update, so "latest" and no update button. */
    @Test
    public void showsTheVersionAndThatItIsTheLatest() {
        AboutActivity activity = start();
        assertEquals("1.0.0", activity.getBinding().actionText.getText().toString());
        assertEquals(activity.getString(R.string.version_latest_not_update), activity.getBinding().versionText.getText().toString());
        assertEquals(View.GONE, activity.getBinding().updateButton.getVisibility());
        // With no update on offer, tapping the update row starts no activity.
        activity.getBinding().rightFrame.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The log files go up as <mid>_<time>_log.zip under log/<yyMMdd>/ of the storage bucket. */
    @Test
    public void uploadsTheLogs() throws Exception {
        AboutActivity activity = start();
        activity.getBinding().middleFrame.performClick();
        // Idling here shows the waiting text before the upload can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.log_upload_waiting), activity.getBinding().tvUploadProgress.getText().toString());
        // The view model's count reaches 1 once the upload has reported back; the idle that
        // follows lets the posted success text and hidden progress bar land.
        MainActivityTest.await(() -> activity.getViewModel().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.log_upload_success), activity.getBinding().tvUploadProgress.getText().toString());
        assertEquals(View.GONE, activity.getBinding().lpiUploadLog.getVisibility());
        String day = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        // The pattern needs the mid, an underscore, exactly 12 digits and "_log.zip"; a name with
        // 11 or 13 digits would not match.
        File[] uploaded = new File("target/firebase-storage/log/" + day).listFiles((dir, name) ->
                name.matches(MidProvider.getMid(activity) + "_\\d{12}_log\\.zip"));
        // listFiles returns null when the day's folder was never made, hence the null check before
        // the length.
        assertTrue(uploaded != null && uploaded.length > 0);
    }

    /** A long press on the version shows the mid; copy puts it on the clipboard with a toast. */
    @Test
    public void longPressShowsAndCopiesTheMid() {
        AboutActivity activity = start();
        activity.getBinding().actionText.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String mid = MidProvider.getMid(activity);
        assertEquals(mid, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    /** Contact us hands the config's Telegram link to an installed Telegram client (VPN already on). */
    @Test
    public void contactUsOpensTelegram() throws Exception {
        loadConfigAndTelegram();
        // The state is set before start() so the activity sees the VPN as on, and reset right
        // after the click so later tests start from 0.
        V2RayConnectHelper.INSTANCE.getVpnServiceState().setValue(3);
        AboutActivity activity = start();
        activity.getBinding().topFrame.performClick();
        V2RayConnectHelper.INSTANCE.getVpnServiceState().setValue(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://t.me/standin_about", open.getDataString());
        assertEquals("org.telegram.messenger", open.getPackage());
    }

    /** At the day's limit of free connects a dialog says so; closing it goes on to Telegram. */
    @Test
    public void atTheDailyLimitADialogSaysSo() throws Exception {
        loadConfigAndTelegram();
        // Today's date in yyyy-MM-dd together with a count of 3 puts the day's count at the limit
        // when the click is handled.
        AppCache.configStore.getValue().encode("temporary_connect_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        AppCache.configStore.getValue().encode("temporary_connect_times", 3);
        AboutActivity activity = start();
        activity.getBinding().topFrame.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // requireView() throws when the fragment has no view, so the test fails here if the
        // LimitWarning dialog was not shown.
        View limit = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LimitWarning")).requireView();
        assertEquals(activity.getString(R.string.warning_free_connect_times_limit),
                ((TextView) limit.findViewById(R.id.tv_content)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        limit.findViewById(R.id.tv_privacy_reject).performClick();
        assertEquals("https://t.me/standin_about", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Below the day's limit, Contact us (opened over the main screen, which has the server list)
     * asks for VPN consent and connects under the connecting
     * dialog; once connected the day's count grows and Telegram opens; freeDurationMin (5) minutes
     * later the VPN stops with a toast.
     */
    @Test
    public void freeConnectBeforeTelegramEndsAfterItsMinutes() throws Exception {
        TestScheduler clock = new TestScheduler();
        // From here the free-duration timer moves only when clock.advanceTimeBy is called.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        loadConfigAndTelegram();
        V2RayConnectHelper.INSTANCE.setChooseServerReceiverRegistered(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 1)).setup();
        // The About screen opens only after the main screen's day traffic state reaches 2, so the
        // server list is loaded when Contact us connects.
        MainActivityTest.await(() -> MainViewModel.getDayTrafficState().getValue() == 2);
        AboutActivity activity = start();
        try {
            activity.getBinding().topFrame.performClick();
            // The first click asks for VPN consent; the request is taken from the activities
            // started for a result.
            Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
            // A null prepare result makes VpnService.prepare report consent as already given, so
            // feeding back RESULT_OK leads straight into the connect.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // The about_tg fragment is up while connecting and must be gone once connected.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("about_tg"));
            ConnectTest.running(V2RayConnectHelper.INSTANCE::isConnected);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("about_tg"));
            assertEquals(1, AppCache.configStore.getValue().decodeInt("temporary_connect_times", 0));
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://t.me/standin_about", open.getDataString());

            // After 4 minutes the VPN must still be up; the extra minute below brings the total to
            // 4 + 1 = 5, the free duration, which stops it.
            clock.advanceTimeBy(4, TimeUnit.MINUTES);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(V2RayConnectHelper.INSTANCE.isConnected());
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            ConnectTest.running(() -> !V2RayConnectHelper.INSTANCE.isConnected());
            assertEquals(activity.getString(R.string.bind_free_connect_timeout), ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails: RxJava hooks go back first, the VPN is stopped,
            // the idle delivers the stop, run() destroys services that stopped themselves,
            // stopAll() destroys the rest, and the shared states go back to 0.
            RxJavaHooks.reset();
            V2RayServiceManager.INSTANCE.stopV2Ray(activity);
            shadowOf(Looper.getMainLooper()).idle();
            PhoneServices.run();
            PhoneServices.stopAll();
            V2RayConnectHelper.INSTANCE.getConnectState().setValue(0);
            V2RayConnectHelper.INSTANCE.getVpnServiceState().setValue(0);
            main.pause().stop().destroy();
        }
    }

    /** Loads the API stand-in's config (Telegram links, free connects) and installs a Telegram client. */
    public static void loadConfigAndTelegram() throws Exception {
        // Servers start once per JVM, but the ANDROID_ID is set again on every call because the
        // settings are new in each test.
        StandIns.start();
        InitMainHttp.Companion.getMConfig().requestConfig();
        // requestConfig returns before the config arrives, so this polls until getConfig() is
        // non-null.
        MainActivityTest.await(() -> InitMainHttp.Companion.getMConfig().getConfig() != null);
        ComponentName telegram = new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(telegram);
        // ACTION_VIEW with CATEGORY_DEFAULT and the https scheme lets the t.me link resolve to
        // Telegram's LaunchActivity, which is why the started intent carries the
        // org.telegram.messenger package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(telegram, filter);
    }
}
