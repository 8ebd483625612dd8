/*
 * Robolectric tests that drive the main activity through its side-menu listeners and home actions
 * and check what the screen shows or starts. Each test builds a fresh activity through start(),
 * which records the controller so close() can destroy it afterwards. Tests that depend on links in
 * the API's config first go through configLink, which edits the config held by StandIns.api, has
 * the app fetch it again and waits until the app reads the new link. They clear that link again in
 * a finally block, so the change stays inside the test even when an assertion fails.
 */
package app.accelerator.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.Function;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.settings.AppCache;
import co.zalderia.app.StandIns;
import co.zalderia.app.about.AboutActivity;
import co.zalderia.app.repository.entities.http.ConfigBean;
import co.zalderia.app.language.LanguageSetActivity;
import co.zalderia.app.login.AccountInfoActivity;
import co.zalderia.app.login.LoginCompoundActivity;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.main.MainActivityTest;
import co.zalderia.app.main.MainViewModel;
import co.zalderia.app.proxyapp.ProxyAppActivity;
import co.zalderia.app.web.WebPageActivity;
import co.zalderia.app.web.WebViewFragment;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class MainScreenHelpersTest {

    /**
     * Stays null when a test fails before start() runs, for example inside configLink, which
     * close() checks for.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            // Runs the rest of the lifecycle so this activity is destroyed before the next test
            // builds another one.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible;
        // idling the main looper afterwards runs work the activity posted while starting, such as
        // the permission request checked in firstIdleAsksForNotifications.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String next(ShadowActivity shadow) {
        // Takes the next intent the activity started and returns its target class name; if nothing
        // was started or the intent names no component, this throws NullPointerException and the
        // test fails.
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    /** Each side-menu entry starts its screen (login and account for result 10001) or its dialog. */
    @Test
    public void sideMenuStartsItsScreens() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // Each click is checked right after it, because getNextStartedActivity hands out started
        // intents in order; grouping the clicks before the checks would compare against the wrong
        // screen.
        activity.mBinding.tvMenuMode.performClick();
        assertEquals(ProxyAppActivity.class.getName(), next(shadow));
        activity.mBinding.tvMenuLanguage.performClick();
        assertEquals(LanguageSetActivity.class.getName(), next(shadow));
        activity.mBinding.tvMenuAbout.performClick();
        assertEquals(AboutActivity.class.getName(), next(shadow));

        activity.mBinding.tvMenuShare.performClick();
        // Share wraps a send intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a store address built from the running package name, so it
        // follows the application id of the build under test.
        assertEquals("Get faster internet with Zalderia: https://play.google.com/store/apps/details?id="
                + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.mBinding.tvMenuLogin.performClick();
        // Login and account are started for a result, so each is read from the for-result record
        // with its request code; the login page type is compared by the enum's ordinal because it
        // travels as an int extra.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(10001, login.requestCode);
        assertEquals(LoginCompoundActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(LoginCompoundActivity.PageType.LOGIN.ordinal(), login.intent.getIntExtra("intent_page_type", -1));
        activity.mBinding.tvMenuAccount.performClick();
        ShadowActivity.IntentForResult account = shadow.getNextStartedActivityForResult();
        assertEquals(10001, account.requestCode);
        assertEquals(AccountInfoActivity.class.getName(), account.intent.getComponent().getClassName());

        activity.mBinding.tvMenuPraise.performClick();
        // The praise dialog is shown through the fragment manager, whose transaction runs later on
        // the main looper; idling lets it run before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment praise = activity.getSupportFragmentManager().findFragmentByTag("PraiseDialog");
        assertNotNull(praise);
        // Opened from the menu, the dialog carries IS_AUTO false; skipCountsOnlyAutomaticPrompts
        // in MainDialogsTest shows how that flag changes a skip.
        assertFalse(praise.requireArguments().getBoolean("IS_AUTO"));
    }

    /** The sidebar button opens the menu and a menu entry closes it; the other actions set the home's state. */
    @Test
    public void stateActionsChangeTheScreen() {
        MainActivity activity = start();
        activity.mBinding.homeSidebarButton.performClick();
        // Opening a drawer animates, so its state is checked only after MainActivityTest.settle
        // has run on the layout.
        MainActivityTest.settle(activity.mBinding.drawerLayout);
        assertTrue(activity.mBinding.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The listener is built from an action number and clicked with a null view, so this test
        // relies on the action not reading the view; action 0 closes the drawer and shows the
        // remaining-traffic line.
        new MainMenuClickListener(activity, 0).onClick(null);
        MainActivityTest.settle(activity.mBinding.drawerLayout);
        assertFalse(activity.mBinding.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, activity.mBinding.homeBottomRemainingView.getVisibility());
        assertTrue(activity.mBinding.homeBottomRemainingView.getText().toString().startsWith("Remaining traffic: "));
        // Action 13 hides the remaining-traffic line again on the same screen.
        new MainMenuClickListener(activity, 13).onClick(null);
        assertEquals(View.GONE, activity.mBinding.homeBottomRemainingView.getVisibility());

        // Actions 4 and 12 write server_select_global to the setting store; each read uses the
        // opposite default, so a key that was never written fails the assertion instead of passing
        // by default.
        new MainMenuClickListener(activity, 4).onClick(null);
        assertFalse(AppCache.settingStore.getValue().decodeBool("server_select_global", true));
        new MainMenuClickListener(activity, 12).onClick(null);
        assertTrue(AppCache.settingStore.getValue().decodeBool("server_select_global", false));
        new MainMenuClickListener(activity, 14).onClick(null);
        // Action 14 marks the pending dialog's included layout as selected.
        assertTrue(activity.pendingDialog.includedLayout.rootView.isSelected());
    }

    /** On the first idle moment the screen asks to post notifications. */
    @Test
    public void firstIdleAsksForNotifications() {
        MainActivity activity = start();
        // start() has already idled the main looper, so a request made on the first idle moment is
        // recorded by now; with no request, getLastRequestedPermission gives null and the next
        // line fails.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11000, request.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
    }

    /** Sets a link of the API's config and has the app load the config again. */
    private static void configLink(String name, String url, Function<ConfigBean.Result.Url, String> link) throws Exception {
        // StandIns.start() runs first so that StandIns.api exists before its config object is
        // edited.
        StandIns.start();
        StandIns.api.config.getJSONObject("url").put(name, url);
        // Changing the server's config does not reach the app on its own, so the config is
        // requested again.
        InitMainHttp.Companion.getMConfig().requestConfig();
        // The request answers asynchronously, so the helper polls until UrlHelper returns a URL
        // set whose chosen getter equals the new value; clearing a link waits for the blank value
        // the same way.
        MainActivityTest.await(() -> {
            ConfigBean.Result.Url loaded = UrlHelper.acquireUrl(VpnNativeState.INSTANCE);
            return loaded != null && url.equals(link.apply(loaded));
        });
    }

    /** The home takes its texts, links and web containers from the API's config. */
    @Test
    public void homeShowsTheApiConfig() throws Exception {
        // The inset link is set before start(), so the activity can read it while building the
        // home.
        configLink("homeInsetWebUrl", "https://www.appsite.example/inset.html", ConfigBean.Result.Url::getHomeInsetWebUrl);
        try {
            MainActivity activity = start();
            // The inset web fragment is added under the config key as its tag, so the test waits
            // for that tag before any assertion.
            MainActivityTest.await(() -> activity.getSupportFragmentManager().findFragmentByTag("homeInsetWebUrl") != null);
            assertEquals("Faster routes for every app", activity.mBinding.tvDrive.getText().toString());
            assertEquals("Your order is being processed", activity.mBinding.tvHaveTicketTint.getText().toString());
            WebViewFragment inset = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("homeInsetWebUrl");
            assertEquals("https://www.appsite.example/inset.html", inset.config.getUrl());
            // The middle web container is checked to stay gone alongside the filled inset one.
            assertEquals(View.GONE, activity.mBinding.homeMiddleWebviewContainer.getVisibility());

            activity.mBinding.homeTitleExplainButton.performClick();
            assertEquals("https://www.appsite.example/explain.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            // The traffic explanation must be drawn underlined, checked through the paint's
            // underline bit, before its click is tested.
            assertTrue((activity.mBinding.tvHomeTrafficExplain.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            activity.mBinding.tvHomeTrafficExplain.performClick();
            assertEquals("https://www.appsite.example/traffic.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            // The drive text opens WebPageActivity with the exchange page as its url extra.
            activity.mBinding.tvDrive.performClick();
            Intent exchange = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebPageActivity.class.getName(), exchange.getComponent().getClassName());
            assertEquals("https://www.appsite.example/exchange.html", exchange.getStringExtra("url"));
        } finally {
            // Runs even when an assertion fails, so later tests using StandIns.api do not get this
            // inset link.
            configLink("homeInsetWebUrl", "", ConfigBean.Result.Url::getHomeInsetWebUrl);
        }
    }

    /** The banner shows the config's notice; its link opens the page and fades it, close fades it too. */
    @Test
    public void bannerShowsTheConfigNotice() throws Exception {
        configLink("homeNotificationWebUrl", "https://www.appsite.example/notification.html", ConfigBean.Result.Url::getHomeNotificationWebUrl);
        try {
            MainActivity activity = start();
            // The link view becomes visible only once the notice is loaded, so the test waits for
            // it before checking the banner.
            MainActivityTest.await(() -> activity.mBinding.homeNotificationLinkView.getVisibility() == View.VISIBLE);
            assertTrue(activity.mBinding.clHomeNotificationLayout.isShown());
            assertEquals("Welcome! Daily free traffic is ready", activity.mBinding.tvHomeNotification.getText().toString());
            activity.mBinding.homeNotificationLinkView.performClick();
            assertEquals("https://www.appsite.example/notification.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            // Clicking the link fades the banner; advancing the looper clock by one second lets
            // the fade finish before GONE is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, activity.mBinding.clHomeNotificationLayout.getVisibility());

            // ShowHomeNotificationAction brings the banner back, so the close button can be tested
            // on the same activity.
            new ShowHomeNotificationAction(activity).invoke();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(activity.mBinding.clHomeNotificationLayout.isShown());
            // Close fades the banner the same way, so the clock is advanced again before the
            // check.
            activity.mBinding.homeNotificationButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, activity.mBinding.clHomeNotificationLayout.getVisibility());
        } finally {
            // Clears the notice link even on failure, as in homeShowsTheApiConfig.
            configLink("homeNotificationWebUrl", "", ConfigBean.Result.Url::getHomeNotificationWebUrl);
        }
    }

    /** The country card shows the selected country with its flag, or the hint without a flag. */
    @Test
    public void countryCardShowsTheSelectedCountry() {
        MainActivity activity = start();
        // The card is checked right after setValue, so the update is expected on the test thread
        // without idling; the pair holds the country name and its code.
        MainViewModel.Companion.getCountrySelectState().getValue().setValue(new Pair<>("Japan", "JP"));
        assertEquals("Server: Japan", activity.pendingDialog.selectCountryText.getText().toString());
        assertNotNull(((BitmapDrawable) activity.pendingDialog.countryFlagImage.getDrawable()).getBitmap());
        // With both parts blank the card falls back to the fastest-line hint and a flag drawable
        // that holds no bitmap.
        MainViewModel.Companion.getCountrySelectState().getValue().setValue(new Pair<>("", ""));
        assertEquals("Server: fastest line", activity.pendingDialog.selectCountryText.getText().toString());
        assertNull(((BitmapDrawable) activity.pendingDialog.countryFlagImage.getDrawable()).getBitmap());
    }
}
