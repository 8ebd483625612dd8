/*
 * Robolectric tests for the country-switch screen reached from the main activity. startMain resets
 * the cached ids, the cached server list and the shared stores, then starts MainActivity with
 * "from" set to 1. The static open taps the country card, builds the activity from the intent that
 * tap started, and waits for a fresh list request and five rows. row and rows read the rows the
 * RecyclerView has drawn. close tears down both controllers and clears the selected country and
 * the global flag, so the next test starts with no choice made.
 */
package co.zalderia.app.main;

import static co.zalderia.app.main.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.AppDataStore;
import app.nettest.PingTester;
import app.settings.AppCache;
import co.zalderia.app.R;
import co.zalderia.app.StandIns;
import kotlin.Pair;

/** The switch-country screen, opened from the main screen's country card. */
@RunWith(RobolectricTestRunner.class)
public class SwitchCountryActivityTest {

    /**
     * Built in startMain for every test and destroyed in close.
     */
    private ActivityController<MainActivity> main;
    /**
     * Assigned only through open(); close destroys it, so every test here must call open() first.
     */
    private ActivityController<SwitchCountryActivity> screen;

    @Before
    public void startMain() throws Exception {
        StandIns.start();
        MainViewModel.Companion.getIdCache().clear();
        // Without this the screen could show a list cached by an earlier test, and the count that
        // open waits for would still show the old rows.
        AppCache.serverStore.getValue().remove("server_net_list");
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 1)).setup();
        // Runs the work that setup posted to the main looper, so the main screen is settled before
        // any test taps it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        // The child screen is torn down before the main screen that started it.
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
        AppCache.serverStore.getValue().remove("server_net_country_select");
        AppCache.serverStore.getValue().remove("server_net_country_select_code");
        // Resets the shared selection state to empty strings, so a country chosen in one test does
        // not reach the next.
        MainViewModel.Companion.getCountrySelectState().getValue().setValue(new Pair<>("", ""));
        AppDataStore.INSTANCE.getMmkv().remove("server_select_global");
    }

    private SwitchCountryActivity open() throws Exception {
        screen = open(main.get());
        return screen.get();
    }

    /** Taps the main screen's country card and opens the screen it starts, once the API's fresh list shows. */
    static ActivityController<SwitchCountryActivity> open(MainActivity main) throws Exception {
        // Taken before the tap, so only list requests made after it count; with one earlier
        // request, await needs at least two.
        long before = listRequests();
        main.mBinding.countryCard.selectCountryLayout.performClick();
        // Robolectric records the started intent instead of launching it, so the screen is built
        // here from that exact intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<SwitchCountryActivity> screen = Robolectric.buildActivity(SwitchCountryActivity.class, intent).setup();
        // Needs both conditions: the request count alone could pass before the rows exist, and
        // five rows alone could come from a cached list.
        await(() -> listRequests() > before && screen.get().mBinding.recyclerView.getChildCount() == 5);
        return screen;
    }

    /** The row of that country. */
    static View row(SwitchCountryActivity screen, String name) {
        RecyclerView list = screen.mBinding.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // getText returns a CharSequence that may not be a String, so contentEquals compares
            // the characters rather than the object type.
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the calling test with the missing name instead of returning null.
        throw new AssertionError("no row " + name);
    }

    private static long listRequests() {
        // Counts only the requests whose path equals the list endpoint exactly, ignoring every
        // other call made to StandIns.api.
        return StandIns.api.requests.stream().filter("/app/server/list.htm"::equals).count();
    }

    private RecyclerView list() {
        return screen.get().mBinding.recyclerView;
    }

    /** Each row as "name speed". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_speed)).getText());
        }
        return rows;
    }

    /**
     * The screen asks for a fresh list and caches it; its rows show the countries with their flags,
     * and once the servers are probed their ping values, fastest first, the silent one last.
     */
    @Test
    public void listsTheCountriesByPing() throws Exception {
        open();
        assertTrue(AppCache.serverStore.getValue().decodeString("server_net_list").contains("Singapore"));
        ImageView flag = list().getChildAt(0).findViewById(R.id.iv_country);
        assertTrue(flag.getDrawable() instanceof BitmapDrawable);

        PingTester.INSTANCE.httpSpeedTestAction();
        await(() -> rows().stream().filter(row -> row.endsWith("ms")).count() == 4);
        List<String> rows = rows();
        assertEquals("Singapore Normal", rows.get(4));
        List<Integer> pings = new ArrayList<>();
        // Keeps the digits before "ms", so "United States 85ms" gives 85.
        rows.subList(0, 4).forEach(row -> pings.add(Integer.parseInt(row.replaceAll(".* (\\d+)ms", "$1"))));
        List<Integer> sorted = new ArrayList<>(pings);
        // Sorting a copy into natural order and comparing it with the original proves the first
        // four rows were shown in ascending ping order.
        sorted.sort(null);
        assertEquals(sorted, pings);
    }

    /** Search filters the rows by name, clearing it brings them all back, and back closes. */
    @Test
    public void searchFiltersAndBackCloses() throws Exception {
        SwitchCountryActivity activity = open();
        activity.mBinding.etSearch.setText("united");
        shadowOf(Looper.getMainLooper()).idle();
        // The match ignores case, since the lowercase "united" keeps the two rows that start with
        // "United ".
        assertEquals(2, rows().size());
        assertTrue(rows().stream().allMatch(row -> row.startsWith("United ")));
        activity.mBinding.tvSearchClear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.mBinding.etSearch.getText().toString());
        assertEquals(5, rows().size());
        ((View) activity.mBinding.actionbarLayout.second).performClick();
        // Tapping the action bar's second view, its back control, must finish the activity.
        assertTrue(activity.isFinishing());
    }

    /** The global toggle's Off and On turn it off and on, and the proxy's global switch follows. */
    @Test
    public void globalToggleFollowsOffAndOn() throws Exception {
        SwitchCountryActivity activity = open();
        activity.mBinding.tvGlobalOn.performClick();
        assertTrue(activity.mBinding.toggleSwitch.isChecked());
        // Global mode on leaves per-app select mode off; the two flags always move in opposite
        // directions in this test.
        assertFalse(AppDataStore.INSTANCE.isSelectAppMode());
        activity.mBinding.tvGlobalOff.performClick();
        assertFalse(activity.mBinding.toggleSwitch.isChecked());
        assertTrue(AppDataStore.INSTANCE.isSelectAppMode());
    }
}
