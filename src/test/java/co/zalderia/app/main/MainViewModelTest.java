/*
 * Checks the main screen's ticket polling and its error toast against the API server started by
 * StandIns.start(), which records the path of each request it gets. Each test stores a user in
 * AppCache.userStore, builds MainActivity and measures polling by comparing request counts before
 * and after a step, instead of by timing. The finally blocks remove the stored user so later tests
 * start logged out.
 */
package co.zalderia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.report.StatFacade;
import app.report.StatReporter;
import app.settings.AppCache;
import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;
import co.zalderia.app.StandIns;
import co.zalderia.app.splash.SplashActivityTest;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {

    /**
     * The recorded requests only grow, so callers take a count as a snapshot and compare later
     * counts with it.
     */
    private static long asked(String path) {
        return StandIns.api.requests.stream().filter(path::equals).count();
    }

    /**
     * While the user has tickets, the screen shows them and asks again every interval; leaving the
     * screen stops that, coming back asks again; once done, the layout goes and the traffic is asked.
     */
    @Test
    public void ticketsArePolledWhileTheyLast() throws Exception {
        StandIns.start();
        ApiServer.User user = StandIns.api.addUser("ticketholder", "tickets1");
        ApiServer.Ticket ticket = StandIns.api.addTicket(user, 1, 1L << 20);
        AppCache.userStore.getValue().encode("user", "{\"result\":{\"userID\":" + user.id + ",\"tokenID\":\"" + user.token + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivityTest.Recorder stats = new SplashActivityTest.Recorder();
        // Registered both with the app component and on StatFacade, so events reported through
        // either path reach the recorder.
        AcceleratorApplication.instance.getAppComponent().register(StatReporter.class, stats);
        StatFacade.statReporter = stats;
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            MainActivityTest.await(() -> activity.mBinding.ticketLayout.getVisibility() == View.VISIBLE);
            long before = asked("/app/ticket/status.htm");
            // A second status request after the ticket layout first appeared shows that the screen
            // asks again.
            MainActivityTest.await(() -> asked("/app/ticket/status.htm") > before);

            controller.pause();
            long paused = asked("/app/ticket/status.htm");
            assertTrue(stats.events.toString(), stats.events.toString().contains("\"isSuccess\":true"));
            // Ten seconds of looper time plus a short real wait would let any scheduled poll and
            // its request finish; the unchanged count shows that pausing stopped the polling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(300);
            assertEquals(paused, asked("/app/ticket/status.htm"));

            // Completed before resuming, so the status request made on returning finds the ticket
            // done.
            StandIns.api.completeTicket(user, ticket);
            long flow = asked("/app/user/reduceFlow.htm");
            controller.resume();
            MainActivityTest.await(() -> activity.mBinding.ticketLayout.getVisibility() == View.GONE);
            MainActivityTest.await(() -> asked("/app/user/reduceFlow.htm") > flow);
            controller.pause().stop().destroy();
        } finally {
            AppCache.userStore.getValue().remove("user");
        }
    }

    /** A ticket API error (a user the server doesn't know) shows query_status_failed. */
    @Test
    public void aTicketErrorIsShown() throws Exception {
        StandIns.start();
        // The API server knows no user with this id, so the ticket request returns an error.
        AppCache.userStore.getValue().encode("user", "{\"result\":{\"userID\":999999999,\"tokenID\":\"unknown\"}}");
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            String text = controller.get().getString(R.string.query_status_failed);
            MainActivityTest.await(() -> ShadowToast.showedToast(text));
            controller.pause().stop().destroy();
        } finally {
            AppCache.userStore.getValue().remove("user");
        }
    }
}
