/*
 * Robolectric test for the app launcher screen opened from the main screen. It installs two sample
 * apps, taps the main screen's start-app control, builds StartAppActivity from the intent that tap
 * started and waits for its rows. It then checks the order by name, the case-insensitive search,
 * the launch intent sent by a row tap and the analytics entry read through ProxyAppActivityTest's
 * helpers.
 */
package co.zalderia.app.startapp;

import static co.zalderia.app.proxyapp.ProxyAppActivityTest.analytics;
import static co.zalderia.app.proxyapp.ProxyAppActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.zalderia.app.AppStart;
import co.zalderia.app.R;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.main.MainActivityTest;

@RunWith(RobolectricTestRunner.class)
public class StartAppActivityTest {

    /** The main screen opens the launcher: the apps by name, the search filters, a tap starts the app. */
    @Test
    public void tapStartsTheApp() throws Exception {
        AppStart.installApp("Notes");
        AppStart.installApp("Maps");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.mBinding.tvHomeStartApp.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        MainActivityTest.await(() -> list.getChildCount() == 2);
        // Sorted by name only, so Maps comes before Notes.
        assertEquals(List.of("Maps", "Notes"), names(activity.getAdapter().getApps()));

        ((EditText) activity.findViewById(R.id.et_search)).setText("no");
        // "no" matches "Notes" though its N is capital, so the search ignores case; the adapter
        // list changes at once.
        assertEquals(List.of("Notes"), names(activity.getAdapter().getApps()));
        // The adapter changes at once, but the RecyclerView draws the rows later, hence the wait.
        MainActivityTest.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The tap starts the sample app's main activity, identified by its component class name.
        assertEquals("app.example.notes.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(analytics().contains("event cont action=into name=Notes"));
    }
}
