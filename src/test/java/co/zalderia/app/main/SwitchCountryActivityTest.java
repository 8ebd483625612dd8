package co.zalderia.app.main;

import static co.zalderia.app.main.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    private ActivityController<MainActivity> main;
    private ActivityController<SwitchCountryActivity> screen;

    @Before
    public void startMain() throws Exception {
        StandIns.start();
        MainViewModel.Companion.getIdCache().clear();
        AppCache.serverStore.getValue().remove("server_net_list");
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 1)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
        AppCache.serverStore.getValue().remove("server_net_country_select");
        AppCache.serverStore.getValue().remove("server_net_country_select_code");
        MainViewModel.Companion.getCountrySelectState().getValue().setValue(new Pair<>("", ""));
        AppDataStore.INSTANCE.getMmkv().remove("server_select_global");
    }

    /** Taps the country card and opens the screen it starts, once the stand-in's list shows. */
    private SwitchCountryActivity open() throws Exception {
        long before = listRequests();
        main.get().mBinding.countryCard.selectCountryLayout.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(SwitchCountryActivity.class, intent).setup();
        await(() -> listRequests() > before && rows().size() == 5);
        return screen.get();
    }

    private static long listRequests() {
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
        rows.subList(0, 4).forEach(row -> pings.add(Integer.parseInt(row.replaceAll(".* (\\d+)ms", "$1"))));
        List<Integer> sorted = new ArrayList<>(pings);
        sorted.sort(null);
        assertEquals(sorted, pings);
    }

    /** Search filters the rows by name, clearing it brings them all back, and back closes. */
    @Test
    public void searchFiltersAndBackCloses() throws Exception {
        SwitchCountryActivity activity = open();
        activity.mBinding.etSearch.setText("united");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("United States Normal", "United Kingdom Normal"), rows());
        activity.mBinding.tvSearchClear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.mBinding.etSearch.getText().toString());
        assertEquals(5, rows().size());
        ((View) activity.mBinding.actionbarLayout.second).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A row selects its country: the screen closes and the main screen's country card shows it. */
    @Test
    public void rowSelectsTheCountry() throws Exception {
        SwitchCountryActivity activity = open();
        list().getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Japan", AppCache.serverStore.getValue().decodeString("server_net_country_select"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Server: Japan", main.get().mBinding.countryCard.selectCountryText.getText().toString());
        assertTrue(main.get().mBinding.countryCard.countryFlagImage.getDrawable() instanceof BitmapDrawable);
    }

    /** The global toggle's Off and On turn it off and on, and the proxy's global switch follows. */
    @Test
    public void globalToggleFollowsOffAndOn() throws Exception {
        SwitchCountryActivity activity = open();
        activity.mBinding.tvGlobalOn.performClick();
        assertTrue(activity.mBinding.toggleSwitch.isChecked());
        assertFalse(AppDataStore.INSTANCE.isSelectAppMode());
        activity.mBinding.tvGlobalOff.performClick();
        assertFalse(activity.mBinding.toggleSwitch.isChecked());
        assertTrue(AppDataStore.INSTANCE.isSelectAppMode());
    }
}
