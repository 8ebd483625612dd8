/*
 * Robolectric tests of the main screen, each building MainActivity through start(), which also
 * drains the main looper, and then checking views, dialog fragments found by tag, drawer state or
 * activity results. Shared state lives in the AppCache stores: the @Before method removes the
 * stored user so each test starts logged out unless it encodes one, and the @After method destroys
 * the controller and removes the first-connect flag. The public static settle and await helpers
 * are also used by ConnectTest and MainViewModelTest; await mixes real sleeps with looper time so
 * that replies arriving on other threads can land.
 */
package co.zalderia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.accelerator.vpn.InitMainHttp;
import app.settings.AppCache;
import app.statusbar.StatusBarUtils;
import co.zalderia.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stays null in a test that never calls start(), which is why close() checks it before
     * destroying.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void noUser() {
        AppCache.userStore.getValue().remove("user");
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Removes the flag that rateUsComesByItselfUntilRated sets, so later tests don't see a
        // user who has connected once.
        AppCache.configStore.getValue().remove("key_first_connect_success");
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 1)).setup();
        // Runs the work that setup() posted, so the first layout state is in place before anything
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The main screen opens with its layout, asks for the server list and its status bar ids resolve. */
    @Test
    public void opensWithItsLayout() {
        // Reset to 0 first, so the last assertion proves that opening the screen changed it.
        MainViewModel.getDayTrafficState().setValue(0);
        MainActivity activity = start();
        assertTrue(activity.getWindow().getDecorView().findViewById(R.id.drawer_layout).isShown());
        assertEquals("Server: fastest line", activity.mBinding.countryCard.selectCountryText.getText().toString());
        assertEquals("Connect", activity.mBinding.countryCard.includedLayout.tvHomeConnectState.getText().toString());
        assertTrue(activity.mBinding.homeBottomLayout.isShown());
        assertEquals(View.GONE, activity.mBinding.ticketLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mBinding.tvMenuLogin.getVisibility());
        assertEquals(View.GONE, activity.mBinding.tvMenuAccount.getVisibility());
        // getViewId resolves an id by its name, so it must match the generated R constants.
        assertEquals(R.id.abl_home_appbar, StatusBarUtils.getViewId("abl_home_appbar"));
        assertEquals(R.id.nav_view, StatusBarUtils.getViewId("nav_view"));
        assertTrue(MainViewModel.getDayTrafficState().getValue() != 0);
    }

    /** Plays the frames of the drawer's slide (nothing draws here, and the drawer moves as it draws). */
    public static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms of looper time; computeScroll after each frame
        // moves the drawer's scroller, which would otherwise only move on a draw.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Lets the main looper run while the stand-in servers answer, until done (at most 10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms make the 10 s limit; each round sleeps for real so network threads
        // can answer, then advances the looper by the same amount so posted and delayed work runs.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A forbidden user gets the forbidden dialog at the start, which a back press doesn't close. */
    @Test
    public void forbiddenUserGetsTheForbiddenDialog() {
        // The stored user has isForbidden set to 1, which the screen checks as it starts.
        AppCache.userStore.getValue().encode("user", "{\"result\":{\"isForbidden\":1,\"userID\":7}}");
        MainActivity activity = start();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ForbiddenDialog");
        assertNotNull(dialog);
        // A dialog that isn't cancelable is one that a back press leaves open.
        assertFalse(shadowOf(dialog.getDialog()).isCancelable());
    }

    /**
     * Rate us comes by itself once the config is loaded, for a user who has connected once, hasn't
     * rated yet and has launched the app on more days than prompts skipped; not once rated.
     */
    @Test
    public void rateUsComesByItselfUntilRated() {
        AppCache.configStore.getValue().encode("key_first_connect_success", true);
        // launch_app_day (2) is above praise_next_show_multiple (1), which meets the launch-day
        // condition.
        AppCache.configStore.getValue().encode("launch_app_day", 2);
        AppCache.configStore.getValue().encode("praise_next_show_multiple", 1);
        AppCache.configStore.getValue().encode("is_praise", false);
        MainActivity activity = start();
        // Marks the config as loaded, the event that lets the screen decide on the prompt by
        // itself.
        InitMainHttp.Companion.getMConfig().getConfigInitLiveData().setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment praise = activity.getSupportFragmentManager().findFragmentByTag("PraiseDialog");
        assertTrue(praise.requireArguments().getBoolean("IS_AUTO"));
        // Called directly, close() destroys the first screen and clears key_first_connect_success,
        // so it is set again below.
        close();

        AppCache.configStore.getValue().encode("key_first_connect_success", true);
        // Only is_praise changes; the launch-day values stay from the first run, so being rated
        // alone holds the prompt back.
        AppCache.configStore.getValue().encode("is_praise", true);
        activity = start();
        InitMainHttp.Companion.getMConfig().getConfigInitLiveData().setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PraiseDialog"));
    }

    /** Back closes the side menu first, then leaves the screen. */
    @Test
    public void backClosesTheMenuFirst() {
        MainActivity activity = start();
        activity.mBinding.homeSidebarButton.performClick();
        settle(activity.mBinding.drawerLayout);
        assertTrue(activity.mBinding.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer; the screen keeps running.
        activity.onBackPressed();
        settle(activity.mBinding.drawerLayout);
        assertFalse(activity.mBinding.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Coming back logged in (10002) from the login page, the menu offers the account instead. */
    @Test
    public void accountResultRefreshesTheUser() {
        MainActivity activity = start();
        activity.mBinding.tvMenuLogin.performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The user is stored before any result arrives; a cancelled result leaves the menu as it
        // is, and only result code 10002 makes the screen read the user again.
        AppCache.userStore.getValue().encode("user", "{\"result\":{\"hasInit\":1,\"userID\":7}}");
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.mBinding.tvMenuLogin.getVisibility());
        shadowOf(activity).receiveResult(login, 10002, null);
        assertEquals(View.GONE, activity.mBinding.tvMenuLogin.getVisibility());
        assertEquals(View.VISIBLE, activity.mBinding.tvMenuAccount.getVisibility());
    }
}
