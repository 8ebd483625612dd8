/*
 * Robolectric tests that show the main activity's dialogs and press their buttons, checking what
 * each press stores, starts or closes. Before each test the praise flag and the skip count are
 * removed from the config store and a fresh main activity is built; after it, the activity is
 * destroyed. Praise tests share one flow: show a PraiseDialog with a given auto flag, let the
 * looper add it, set the stars, press submit or cancel, then read the stored flag or count.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;

import com.CustomDialogClass;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.accelerator.vpn.InitMainHttp;
import app.settings.AppCache;
import co.zalderia.app.StandIns;
import co.zalderia.app.R;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.main.MainActivityTest;
import co.zalderia.app.splash.SplashActivityTest;

/** The main screen's dialogs: rate us, forbidden, the common confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Removing both keys gives each test a start with nothing praised and a skip count of
        // zero.
        AppCache.configStore.getValue().remove("is_praise");
        AppCache.configStore.getValue().remove("praise_next_show_multiple");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private PraiseDialog praise(boolean auto, float stars) {
        Bundle args = new Bundle();
        args.putBoolean("IS_AUTO", auto);
        PraiseDialog dialog = new PraiseDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "PraiseDialog");
        // show() commits its transaction later on the main looper, so idling adds the dialog and
        // builds its view before the binding is used.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getBinding().ratingBar.setRating(stars);
        return dialog;
    }

    private static boolean praised() {
        // A false default means a flag that was never stored reads as not praised.
        return AppCache.configStore.getValue().decodeBool("is_praise", false);
    }

    /** Submitting no star only asks for one: nothing is stored and the dialog stays. */
    @Test
    public void zeroStarsOnlyHint() {
        PraiseDialog dialog = praise(false, 0f);
        dialog.getBinding().startText.performClick();
        assertEquals(activity.getString(R.string.praise_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(praised());
        // Still added shows the dialog stayed open after the zero-star submit.
        assertTrue(dialog.isAdded());
    }

    /** Five stars open the store's page, or say that the store is missing; either way it counts as praised. */
    @Test
    public void fiveStarsOpenTheStore() {
        // With no store package installed, a five-star submit only shows the missing-store toast,
        // yet is_praise is already stored.
        praise(false, 5f).getBinding().startText.performClick();
        assertEquals(activity.getString(R.string.not_download_gp), ShadowToast.getTextOfLatestToast());
        assertTrue(praised());

        // Installing a package under the store's package name makes the next five-star submit
        // start an intent bound to that package and carrying the app's store page for the running
        // package name.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        praise(false, 5f).getBinding().startText.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", page.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), page.getDataString());
    }

    /** One to four stars open the config's group link. */
    @Test
    public void lowStarsOpenTheGroupLink() throws Exception {
        StandIns.start();
        // The group link comes from the config, so the config is fetched and awaited before the
        // dialog is submitted.
        InitMainHttp.Companion.getMConfig().requestConfig();
        MainActivityTest.await(() -> InitMainHttp.Companion.getMConfig().getConfig() != null);
        Intent group = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/standin_group"));
        ResolveInfo telegram = new ResolveInfo();
        telegram.activityInfo = new ActivityInfo();
        telegram.activityInfo.packageName = "org.telegram.messenger";
        telegram.activityInfo.name = "org.telegram.messenger.DefaultIcon";
        // Registers an app that resolves the group link's view intent, so the started intent is
        // recorded; only its data URI is compared.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(group, telegram);
        praise(false, 3f).getBinding().startText.performClick();
        assertEquals(group.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(praised());
    }

    /** Skipping counts towards the next automatic prompt only when the prompt was automatic. */
    @Test
    public void skipCountsOnlyAutomaticPrompts() {
        PraiseDialog manual = praise(false, 3f);
        // A manual prompt's cancel removes the dialog, seen after idling, and leaves the skip
        // count at 0.
        manual.getBinding().cancelText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manual.isAdded());
        assertEquals(0, AppCache.configStore.getValue().decodeInt("praise_next_show_multiple", 0));
        // The same skip from an automatic prompt raises the count to 1, and neither skip stores
        // is_praise.
        praise(true, 3f).getBinding().cancelText.performClick();
        assertEquals(1, AppCache.configStore.getValue().decodeInt("praise_next_show_multiple", 0));
        assertFalse(praised());
    }

    /** The forbidden dialog's only button exits the app. */
    @Test
    public void forbiddenButtonExitsTheApp() {
        ForbiddenDialog dialog = new ForbiddenDialog();
        dialog.show(activity.getSupportFragmentManager(), "ForbiddenDialog");
        shadowOf(Looper.getMainLooper()).idle();
        View action = dialog.requireView().findViewById(R.id.tv_action);
        SecurityManager previous = System.getSecurityManager();
        // With NoExit installed, the exit call is expected to throw a SecurityException with the
        // message exit 0, which the test catches; the previous manager is put back in finally.
        System.setSecurityManager(new SplashActivityTest.NoExit());
        try {
            action.performClick();
            fail("the app didn't exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The button also kills the process; Robolectric's ShadowProcess records the kill instead
        // of performing it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Each button of the common dialog runs its action and closes the dialog. */
    @Test
    public void commonDialogButtonsActAndClose() {
        AtomicInteger confirmed = new AtomicInteger();
        AtomicInteger cancelled = new AtomicInteger();
        // One pass per button, each on a new dialog: confirm first, then reject; the counters
        // after the loop show each button ran only its own action, once.
        for (int button : new int[] {R.id.tv_traffic_more, R.id.tv_privacy_reject}) {
            CommonDialog dialog = CommonDialog.Companion.newInstance();
            dialog.setContent("Go on?");
            // The actions are Kotlin function values, so the lambdas return null where Unit is
            // expected.
            dialog.onConfirm = () -> { confirmed.incrementAndGet(); return null; };
            dialog.onCancel = () -> { cancelled.incrementAndGet(); return null; };
            dialog.show(activity.getSupportFragmentManager(), "CommonDialog");
            shadowOf(Looper.getMainLooper()).idle();
            dialog.requireView().findViewById(button).performClick();
            // Dismissing also commits later, so the looper is idled before the tag lookup.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("CommonDialog"));
        }
        assertEquals(1, confirmed.get());
        assertEquals(1, cancelled.get());
    }

    /** The alert with an exit button shows both buttons, the exit one weighted. */
    @Test
    public void exitAlertShowsBothButtons() {
        CustomDialogClass dialog = new CustomDialogClass(activity, "Update", "Exit now?", true, "Exit", "OK", "");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // -2 is the value of DialogInterface.BUTTON_NEGATIVE; that button's layout weight must be
        // exactly 100, with zero tolerance.
        assertEquals(100f, ((LinearLayout.LayoutParams) dialog.getButton(-2).getLayoutParams()).weight, 0f);
    }
}
