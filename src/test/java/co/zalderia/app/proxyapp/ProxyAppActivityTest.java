/*
 * Robolectric tests for the per-app proxy list screen. Each test installs sample apps through
 * AppStart.installApp, seeds the saved app list and the "server_select_global" flag in
 * AppDataStore, builds ProxyAppActivity and waits until its rows are drawn. clearList empties both
 * afterwards so that saved choices do not reach the next test. names and analytics are public
 * static helpers that StartAppActivityTest also imports.
 */
package co.zalderia.app.proxyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDataStore;
import co.zalderia.app.AppStart;
import co.zalderia.app.R;
import co.zalderia.app.main.MainActivityTest;
import com.belvetec.ang.dto.AppInfo;
import com.belvetec.ang.dto.AppInfoBean;

@RunWith(RobolectricTestRunner.class)
public class ProxyAppActivityTest {

    @After
    public void clearList() {
        // An empty list, not a removed key, is what the other tests start from.
        AppDataStore.INSTANCE.saveAppList(new ArrayList<>());
        AppDataStore.INSTANCE.getMmkv().remove("server_select_global");
    }

    /** The names of the apps a list shows, in order. */
    public static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        apps.forEach(app -> names.add(app.getAppName()));
        return names;
    }

    /** The events sent to Firebase Analytics so far. */
    public static String analytics() throws Exception {
        // Reads the whole analytics log from the app's files directory as one string;
        // Files.readAllBytes throws if nothing has written the log yet.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase/analytics.log").toPath()));
    }

    /**
     * The installed apps, saved ones first, each part by name; a row's switch adds or removes its
     * package in the per-app list and reports it; the search filters by name.
     */
    @Test
    public void rowSwitchesKeepThePerAppList() throws Exception {
        for (String label : new String[] {"Notes", "Maps", "Chat"}) {
            AppStart.installApp(label);
        }
        // Notes is saved with from value 1, so its row starts switched on.
        AppDataStore.INSTANCE.saveAppList(new ArrayList<>(List.of(new AppInfoBean("app.example.notes", 1))));
        AppDataStore.INSTANCE.getMmkv().encode("server_select_global", false);
        ProxyAppActivity activity = Robolectric.buildActivity(ProxyAppActivity.class).setup().get();
        RecyclerView list = activity.getBinding().recyclerView;
        MainActivityTest.await(() -> list.getChildCount() == 3);
        // Saved apps come first and the rest follow by name, so Notes leads, then Chat before
        // Maps.
        assertEquals(List.of("Notes", "Chat", "Maps"), names(activity.getAppAdapter().getApps()));

        // Row 2 is Maps, which gets added, and row 0 is Notes, which gets removed, so only Maps
        // stays saved, with from value 1.
        list.getChildAt(2).findViewById(R.id.csv_select).performClick();
        list.getChildAt(0).findViewById(R.id.csv_select).performClick();
        List<String> saved = new ArrayList<>();
        AppDataStore.INSTANCE.getAppList().forEach(app -> saved.add(app.getPackageName() + "/" + app.getFrom()));
        assertEquals(List.of("app.example.maps/1"), saved);
        assertTrue(analytics().contains("event mode action=open name=Maps"));
        assertTrue(analytics().contains("event mode action=close name=Notes"));

        activity.getBinding().etSearch.setText("ap");
        // "ap" occurs only in "Maps", so the adapter's list shrinks to that one app.
        assertEquals(List.of("Maps"), names(activity.getAppAdapter().getApps()));
    }

    /** The global switch on shows every app as proxied and is kept; off, the saved apps show again. */
    @Test
    public void globalSwitchMarksEveryApp() throws Exception {
        AppStart.installApp("Notes");
        AppStart.installApp("Maps");
        AppDataStore.INSTANCE.saveAppList(new ArrayList<>(List.of(new AppInfoBean("app.example.notes", 1))));
        // Global on: every row should show as proxied, whatever the saved list holds.
        AppDataStore.INSTANCE.getMmkv().encode("server_select_global", true);
        ProxyAppActivity activity = Robolectric.buildActivity(ProxyAppActivity.class).setup().get();
        MainActivityTest.await(() -> activity.getBinding().recyclerView.getChildCount() == 2);
        assertEquals(List.of(true, true), switches(activity));

        activity.getBinding().csvSelect.performClick();
        // The default passed is true, so reading false proves the tap stored false rather than
        // leaving the key unset.
        assertFalse(AppDataStore.INSTANCE.getMmkv().decodeBool("server_select_global", true));
        // With global off only the saved Notes stays on; Maps, which is not saved, goes off.
        assertEquals(List.of(true, false), switches(activity));
    }

    /**
     * One entry for each adapter app, in adapter order, taken from the app's select flag rather
     * than from the drawn switch.
     */
    private static List<Boolean> switches(ProxyAppActivity activity) {
        List<Boolean> on = new ArrayList<>();
        activity.getAppAdapter().getApps().forEach(app -> on.add(app.isSelect()));
        return on;
    }
}
