package co.zalderia.app.main;

import static co.zalderia.app.main.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import androidx.fragment.app.DialogFragment;

import app.accelerator.vpn.InitMainHttp;
import app.core.AppDataStore;
import app.nettest.PingTester;
import app.settings.AppCache;
import co.zalderia.app.PhoneServices;
import co.zalderia.app.R;
import co.zalderia.app.StandIns;
import co.zalderia.app.v2ray.V2RayConnectHelper;
import co.zalderia.app.web.WebPageActivity;
import com.belvetec.ang.dto.ReduceFlowEntry;
import com.belvetec.ang.service.V2RayServiceManager;
import kotlin.Pair;
import standin.ApiServer;
import traffic.TrafficQuota;

/** Connecting from the main screen's connect control, against the API stand-in's servers. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        StandIns.start();
        // A new Application for each test: the connect flow registers its receiver on it again.
        V2RayConnectHelper.INSTANCE.setChooseServerReceiverRegistered(false);
        quota(1024L * 1024 * 1024, 0);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 1)).setup();
        activity = controller.get();
        // The screen's own server list request is answered.
        await(() -> MainViewModel.getDayTrafficState().getValue() == 2);
    }

    @After
    public void close() throws Exception {
        V2RayServiceManager.INSTANCE.stopV2Ray(activity);
        shadowOf(Looper.getMainLooper()).idle();
        PhoneServices.run();
        PhoneServices.stopAll();
        shadowOf(Looper.getMainLooper()).idle();
        V2RayConnectHelper.INSTANCE.getConnectState().setValue(0);
        AppCache.serverStore.getValue().remove("server_net_country_select");
        MainViewModel.Companion.getCountrySelectState().getValue().setValue(new Pair<>("", ""));
        controller.pause().stop().destroy();
    }

    private static void quota(long left, long intervalSeconds) {
        ReduceFlowEntry entry = new ReduceFlowEntry();
        entry.setCanUseFlow(left);
        entry.setLastFlow(left);
        entry.setIntervalTimeSeconds(intervalSeconds);
        AppDataStore.INSTANCE.saveReduceFlowEntry(entry);
    }

    private String control() {
        return activity.mBinding.countryCard.includedLayout.tvHomeConnectState.getText().toString();
    }

    /** Taps the connect control and answers the phone's VPN consent dialog. */
    private void tapConnect(boolean consent) {
        activity.mBinding.countryCard.includedLayout.tvHomeConnectState.performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowVpnService.setPrepareResult(consent ? null : dialog);
        shadowOf(activity).receiveResult(dialog, consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Lets the phone run the services the app starts until done. */
    public static void running(BooleanSupplier done) throws Exception {
        await(() -> {
            try {
                PhoneServices.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return done.getAsBoolean();
        });
    }

    private void connect() throws Exception {
        tapConnect(true);
        running(V2RayConnectHelper.INSTANCE::isConnected);
    }

    /** The VPN notification's text (the remaining traffic). */
    private String notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence("android.text").toString();
    }

    /** The API stand-in's server that the connect selected. */
    private static ApiServer.Node selectedServer() {
        return StandIns.api.servers.get(Integer.parseInt(AppDataStore.INSTANCE.defaultStore().decodeString("SELECTED_SERVER")) - 1);
    }

    private static long listRequests() {
        return StandIns.api.requests.stream().filter("/app/server/list.htm"::equals).count();
    }

    /**
     * With consent and traffic left, an old server list is asked for again, a reachable server is
     * stored as the selected config and the VPN service comes up on it: the screen shows connected.
     */
    @Test
    public void connectsToAReachableServer() throws Exception {
        AppCache.configStore.getValue().encode("server_list_request_time_last", 1L);
        long before = listRequests();
        connect();
        assertEquals(before + 1, listRequests());
        assertEquals("Connected", control());
        assertTrue(activity.mBinding.countryCard.includedLayout.rootView.isSelected());
        String guid = AppDataStore.INSTANCE.defaultStore().decodeString("SELECTED_SERVER");
        ApiServer.Node node = StandIns.api.servers.get(Integer.parseInt(guid) - 1);
        assertTrue(node.reachable);
        assertEquals(node.port, AppDataStore.INSTANCE.getServerConfig(guid).getV2rayPointPort());
        assertTrue(V2RayServiceManager.INSTANCE.getV2rayPoint().isRunning());
    }

    /** A refused VPN consent comes back as refused: nothing connects. */
    @Test
    public void refusedConsentDoesNotConnect() throws Exception {
        tapConnect(false);
        shadowOf(Looper.getMainLooper()).idle();
        PhoneServices.run();
        assertEquals(0, (int) V2RayConnectHelper.INSTANCE.getConnectState().getValue());
        assertFalse(V2RayServiceManager.INSTANCE.getV2rayPoint().isRunning());
        assertEquals("Connect", control());
    }

    /** With no traffic left the used-up dialog comes instead, and its "more" opens the traffic page. */
    @Test
    public void usedUpTrafficShowsTheDialog() throws Exception {
        quota(0, 0);
        await(() -> InitMainHttp.Companion.getMConfig().getConfig() != null);
        tapConnect(true);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TrafficDayDialog");
        assertNotNull(dialog);
        assertEquals(0, (int) V2RayConnectHelper.INSTANCE.getConnectState().getValue());
        dialog.requireView().findViewById(R.id.tv_traffic_more).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.appsite.example/exchange.html", page.getStringExtra("url"));
    }

    /** The fresh cached list is used as it is; when none of its servers answers, the connect fails. */
    @Test
    public void noReachableServerFails() throws Exception {
        AppCache.serverStore.getValue().encode("server_net_country_select", "Singapore");
        long before = listRequests();
        tapConnect(true);
        running(V2RayConnectHelper.INSTANCE::isConnectFail);
        assertEquals(before, listRequests());
        assertEquals(activity.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Connect", control());
        assertFalse(V2RayServiceManager.INSTANCE.getV2rayPoint().isRunning());
    }

    /** A row of the switch-country screen picks its country: the card shows it, the next connect uses it. */
    @Test
    public void connectsInThePickedCountry() throws Exception {
        SwitchCountryActivity screen = SwitchCountryActivityTest.open(activity).get();
        SwitchCountryActivityTest.row(screen, "Japan").performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Server: Japan", activity.mBinding.countryCard.selectCountryText.getText().toString());
        assertTrue(activity.mBinding.countryCard.countryFlagImage.getDrawable() instanceof BitmapDrawable);
        connect();
        assertEquals("JP", selectedServer().countryCode);
        PingTester.INSTANCE.getTtlResults().forEach(probed -> assertEquals("JP", StandIns.api.servers.get(probed.getResourceId() - 1).countryCode));
    }

    /**
     * Other countries picked in turn while connected, each with a connection through the tunnel
     * still open: the VPN comes back up on each one's server.
     */
    @Test
    public void switchesCountryWhileConnected() throws Exception {
        AppCache.serverStore.getValue().encode("server_net_country_select", "Japan");
        connect();
        for (String[] country : new String[][] {{"Germany", "DE"}, {"United States", "US"}, {"Japan", "JP"}}) {
            try (Socket open = new Socket("127.0.0.1", 10809)) {
                open.getOutputStream().write('G');
                SwitchCountryActivityTest.row(SwitchCountryActivityTest.open(activity).get(), country[0]).performClick();
                running(() -> V2RayConnectHelper.INSTANCE.isConnected() && country[1].equals(selectedServer().countryCode));
            }
            assertEquals("Connected", control());
        }
    }

    /** A VPN service whose core can't start (its inbound port is taken) reports the failure and stops. */
    @Test
    public void serviceStartFailureIsReported() throws Exception {
        try (ServerSocket taken = new ServerSocket(10808, 1, InetAddress.getByName("127.0.0.1"))) {
            tapConnect(true);
            running(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
            running(() -> V2RayConnectHelper.INSTANCE.getVpnServiceState().getValue() == 0);
        }
        assertEquals("Connect", control());
        assertFalse(V2RayServiceManager.INSTANCE.getV2rayPoint().isRunning());
    }

    /** The control stops a running VPN and the screen returns to idle. */
    @Test
    public void disconnects() throws Exception {
        connect();
        activity.mBinding.countryCard.includedLayout.tvHomeConnectState.performClick();
        running(() -> V2RayConnectHelper.INSTANCE.getVpnServiceState().getValue() == 0);
        assertEquals("Connect", control());
        assertFalse(activity.mBinding.countryCard.includedLayout.rootView.isSelected());
        assertFalse(V2RayServiceManager.INSTANCE.getV2rayPoint().isRunning());
    }

    /**
     * While connected the service counts what goes through the tunnel: the remaining traffic drops
     * on the screen and in the notification; the server list's ping values are filled.
     */
    @Test
    public void countsTrafficWhileConnected() throws Exception {
        quota(100_000, 1);
        connect();
        String shown = activity.mBinding.homeBottomRemainingView.getText().toString();
        String notified = notification();
        try (Socket socket = new Socket("127.0.0.1", 10809)) {
            OutputStream out = socket.getOutputStream();
            out.write("GET /generate_204 HTTP/1.0\r\nHost: node.service.example\r\n\r\n".getBytes());
            out.flush();
            assertTrue(socket.getInputStream().read(new byte[512]) > 0);
        }
        // The service's tick lowers the quota; the server's quota (the stand-in counts no tunnel
        // traffic) replaces it right after, so it is watched closely.
        long deadline = System.currentTimeMillis() + 10_000;
        while (TrafficQuota.INSTANCE.getRemainingFlow() >= 100_000 && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
        assertTrue(TrafficQuota.INSTANCE.getRemainingFlow() < 100_000);
        running(() -> !shown.equals(activity.mBinding.homeBottomRemainingView.getText().toString())
                && !notified.equals(notification()));
        running(() -> MainViewModel.Companion.getIdCache().size() == 5);
        assertEquals(9999, (int) MainViewModel.Companion.getIdCache().get("Singapore"));
        assertTrue(MainViewModel.Companion.getIdCache().get("Germany") < 9999);
    }
}
