/*
 * Runs the VPN service under Robolectric with a used-up traffic quota and sends it a broadcast
 * command that carries a serializable TrafficCallback in a Bundle. The test waits until that
 * callback's onTraffic fires, which releases the shared static latch. It then collects the "key"
 * extras of the broadcasts sent to the activity and checks that the service stopped itself.
 */
package traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.core.AppDataStore;

import com.belvetec.ang.dto.ReduceFlowEntry;
import com.belvetec.ang.service.MetaV2RayVpnService;
import com.belvetec.ang.traffic.TrafficCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The VPN service counts traffic with a TrafficMonitor once the app hands it the traffic callback. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {

    /**
     * Static with a count of one, so the first onTraffic call from the Callback inside the Bundle
     * releases the await.
     */
    static final CountDownLatch ticked = new CountDownLatch(1);

    /**
     * Must be Serializable through TrafficCallback, since putSerializable carries it in the
     * Bundle.
     */
    static class Callback implements TrafficCallback {
        @Override
        public void onTrafficServerRequest() {
        }

        @Override
        public void onTraffic(TrafficStatBean stat) {
            ticked.countDown();
        }
    }

    @Test
    public void serviceTicksTheMonitorAndStopsWhenTheQuotaIsUsedUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReduceFlowEntry entry = new ReduceFlowEntry();
        entry.setCanUseFlow(1000L);
        entry.setLastFlow(0L); // used up
        // A one-second interval lets a tick arrive well within the five-second wait.
        entry.setIntervalTimeSeconds(1L);
        AppDataStore.INSTANCE.saveReduceFlowEntry(entry);
        ServiceController<MetaV2RayVpnService> service = Robolectric.buildService(MetaV2RayVpnService.class).create();

        Bundle bundle = new Bundle();
        bundle.putSerializable("traffic_stat", new Callback());
        app.sendBroadcast(new Intent("com.belvetec.ang.action.service").setPackage(app.getPackageName())
                .putExtra("key", 53).putExtra("content", "").putExtra("bundle", bundle));
        // Idling the main looper delivers the queued broadcast to the service's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no traffic tick", ticked.await(5, TimeUnit.SECONDS));
        // Idling again handles broadcasts the service posted after the tick, before they are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> toActivity = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.belvetec.ang.action.activity".equals(sent.getAction())) {
                // A broadcast without a "key" extra counts as 0.
                toActivity.add(sent.getIntExtra("key", 0));
            }
        }
        assertTrue("traffic changed", toActivity.contains(55));
        assertTrue("stopped", toActivity.contains(41));
        // True only if the service called stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
