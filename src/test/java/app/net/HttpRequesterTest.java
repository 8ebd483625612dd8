/*
 * Drives an HttpRequester, made in setUp through the app component's RequesterFactory, against the
 * API server that StandIns.start() brings up, and checks both the Rx result and what the server
 * recorded. Request counts are taken from StandIns.api.requests before and after a call, so each
 * test measures only its own traffic on the shared server. Successes are read with blocking
 * single(); failures are watched through a TestSubscriber that waits up to 60 seconds. Tests that
 * change saved domains or the network state undo it in finally blocks.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.accelerator.vpn.CallbackAdapter;
import app.accelerator.vpn.InitMainHttp;
import app.settings.AppCache;

import callback.ResultCallback;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.StandIns;
import co.zalderia.app.main.MainActivityTest;
import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.net.HttpResultCallback.HttpDownloaderResult;
import co.zalderia.app.net.HttpTask;
import co.zalderia.app.repository.entities.ApiDomain;
import co.zalderia.app.repository.entities.http.BindGoogleBean;
import co.zalderia.app.repository.entities.http.ConfigBean;
import co.zalderia.app.repository.entities.http.NetServerListBean;
import co.zalderia.app.repository.entities.http.Rsp;
import co.zalderia.app.repository.entities.http.TicketRsp;
import co.zalderia.app.repository.entities.http.UserBean;
import co.zalderia.app.repository.entities.http.VersionUpdateInfoBean;
import co.zalderia.app.repository.exception.HttpResultException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import javax.net.ssl.SSLHandshakeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import requester.RequesterFactory;
import rx.Observable;
import rx.observers.TestSubscriber;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private HttpRequester requester;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        requester = AcceleratorApplication.getInstance().getAppComponent().i(RequesterFactory.class)
                .create(HttpRequester.class);
    }

    /** The config answer is long: the server signs it off, encrypts and deflates it. */
    @Test
    public void getDecodesAndParsesTheAnswer() {
        List<String> events = new ArrayList<>();
        ConfigBean bean = requester.newObservable(requester.getApi().configUrl(), ConfigBean.class)
                .doOnNext(b -> events.add("next")).doOnCompleted(() -> events.add("completed"))
                .toBlocking().single();
        assertEquals(List.of("next", "completed"), events);
        assertTrue(bean.isSuccess());
        assertEquals(3, bean.getResult().getFreeTimesDaily());
        assertEquals("default", bean.getResult().getPraiseSwitch().get(0).getCountryIso());
    }

    private static <T> TestSubscriber<T> await(Observable<T> observable) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // Blocks until onCompleted or onError arrives, for up to 60 seconds.
        subscriber.awaitTerminalEvent(60, TimeUnit.SECONDS);
        return subscriber;
    }

    private static long asked(String path) {
        // Counts the entries of the server's request log equal to this path; tests compare the
        // count before and after a call.
        return StandIns.api.requests.stream().filter(path::equals).count();
    }

    /** A network error goes again to the next domain of the saved list, which answers. */
    @Test
    public void networkErrorsRetryOnTheNextDomain() {
        // The first saved domain uses the reserved example name, so the first try fails with a
        // network error and the retry goes to the next domain, the API's own host, which answers.
        AppCache.SystemPrefs.INSTANCE.saveApiDomains(List.of(new ApiDomain("gone.service.example", 0), new ApiDomain(ApiService.HOST, 0)));
        try {
            long before = asked("/app/server/list.htm");
            TestSubscriber<NetServerListBean> subscriber = await(requester.getServerList("https://gone.service.example/app/server/list.htm"));
            subscriber.assertNoErrors();
            assertTrue(subscriber.getOnNextEvents().get(0).isSuccess());
            // Exactly one more request reached the server, because the failed first try never got
            // there.
            assertEquals(before + 1, asked("/app/server/list.htm"));
        } finally {
            // Removes the saved list even when an assertion fails, so later tests use the default
            // domains.
            AppCache.configStore.getValue().remove("api_domain_list");
        }
    }

    /** The retry after a failed first try sends the same parameter: a '+' in a password stays a '+'. */
    @Test
    public void aRetryKeepsTheParameter() {
        ApiServer.User user = StandIns.api.addUser("plus_user", "p+ss word1");
        // Pointing the login at the host that fails makes the first try fail, so the token matches
        // only if the retry sent the password's plus sign intact, not as a space.
        String url = requester.getApi().login(user.name, user.password).replace(ApiService.HOST, "gone.service.example");
        assertEquals(user.token, get(url, UserBean.class).getResult().getTokenID());
    }

    /** A POST retry of an action URL without other parameters goes out, and its failure reaches the subscriber. */
    @Test
    public void aPostRetryOfABareActionIsSent() {
        String url = ApiService.BASE_URL + "/app/bare.htm?action=ping";
        long before = asked("/app/bare.htm");
        TestSubscriber<Rsp> subscriber = new TestSubscriber<>();
        // Feeds a failed eNone result straight into the callback made for this action-only URL,
        // skipping the first request; the retry it starts must reach the server once and then end
        // in an HttpResultException.
        requester.createCallback(url, Rsp.class, subscriber, 9, false, false).onResult(HttpDownloaderResult.eNone, url, "");
        subscriber.awaitTerminalEvent(60, TimeUnit.SECONDS);
        subscriber.assertError(HttpResultException.class);
        assertEquals(before + 1, asked("/app/bare.htm"));
    }

    /** A deflated answer cut short is no answer (and doesn't hang the reader). */
    @Test(timeout = 10_000)
    public void aTruncatedDeflatedAnswerFails() {
        Deflater deflater = new Deflater();
        deflater.setInput("{\"retCode\":0}".getBytes());
        deflater.finish();
        byte[] deflated = new byte[64];
        // The 64-byte buffer holds the whole compressed form of this short body; length is the
        // number of bytes written.
        int length = deflater.deflate(deflated);
        Response response = new Response.Builder().request(new Request.Builder().url(ApiService.BASE_URL).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").header("X-ENC", "G")
                .body(ResponseBody.create(null, Arrays.copyOf(deflated, length - 4))).build();
        // decompressBody must return null rather than partial text, and the test's 10-second
        // timeout catches a read that never ends.
        assertNull(HttpClientManager.instance.decompressBody(response));
    }

    /** Hosts other than the API's are checked against the platform's certificates, which don't hold the stand-in's own. */
    @Test(expected = SSLHandshakeException.class)
    public void otherHostsGetThePlatformsCertificateCheck() throws Exception {
        // The client from getClient(false) is expected to reject the server's certificate during
        // the handshake, so execute() throws SSLHandshakeException.
        HttpClientManager.instance.getClient(false).newCall(new Request.Builder().url(ApiService.BASE_URL + "/app/server/list.htm").build()).execute();
    }

    /** Failures end in onError(HttpResultException): after 10 retries, at once for the config call and without a network. */
    @Test
    public void failuresEndInAnHttpResultException() {
        long missing = asked("/app/missing.htm");
        await(requester.newObservable(ApiService.BASE_URL + "/app/missing.htm", NetServerListBean.class))
                .assertError(HttpResultException.class);
        // The first try plus 10 retries reach the server, so the count rises by exactly 11.
        assertEquals(missing + 11, asked("/app/missing.htm"));

        long config = asked("/app/config/init.htm");
        // The config call to the failing host ends without moving on to another domain; the final
        // count check confirms no request reached the server.
        await(requester.newObservable("https://gone.service.example/app/config/init.htm", ConfigBean.class))
                .assertError(HttpResultException.class);

        ConnectivityManager connectivity = (ConnectivityManager) AcceleratorApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the config call must fail without sending anything; the saved
        // network info is restored in finally so later tests are online again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            await(requester.newObservable(requester.getApi().configUrl(), ConfigBean.class))
                    .assertError(HttpResultException.class);
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
        // Neither the failing-host call nor the offline call reached the server, so the config
        // path count is unchanged.
        assertEquals(config, asked("/app/config/init.htm"));
    }

    /** HTTP and server codes map to results: 2xx success, 408/504 timeout, 20001-20003 authentication. */
    @Test
    public void codesMapToResults() {
        // Seven codes and their expected results; 500 maps to eNone.
        Map<Integer, HttpDownloaderResult> expected = Map.of(204, HttpDownloaderResult.eSuccessful,
                408, HttpDownloaderResult.eNetworkTimeOut, 504, HttpDownloaderResult.eNetworkTimeOut,
                20001, HttpDownloaderResult.eAuthenNeed, 20002, HttpDownloaderResult.eAuthenInvalid,
                20003, HttpDownloaderResult.eAuthenInvalidUserid, 500, HttpDownloaderResult.eNone);
        expected.forEach((code, result) -> {
            // A one-element array lets the anonymous callback store the result, since it cannot
            // assign a captured local.
            HttpDownloaderResult[] got = new HttpDownloaderResult[1];
            HttpTask task = new HttpTask();
            task.callback = new ResultCallback(0) {
                @Override
                public void onResult(HttpDownloaderResult r, String url, String msg) {
                    got[0] = r;
                }
            };
            // Feeds each code through CallbackAdapter into the task, whose callback receives the
            // mapped result.
            new CallbackAdapter(task).onResult(code, "", "", HttpClientManager.ResponseInfo.UNKNOWN);
            // The message names the code, so a failing entry shows which one broke.
            assertEquals("code " + code, result, got[0]);
        });
    }

    private <T> T get(String url, Class<T> type) {
        return requester.newObservable(url, type).toBlocking().single();
    }

    /** Each call of ApiService that the program makes is answered from the server's data. */
    @Test
    public void eachCallIsAnsweredFromTheServersData() throws Exception {
        ApiService api = requester.getApi();

        InitMainHttp init = InitMainHttp.Companion.getMConfig();
        // observeForever registers an always-active observer, so the live data has one; the test
        // then polls until it holds true.
        init.getConfigInitLiveData().observeForever(loaded -> { });
        MainActivityTest.await(() -> Boolean.TRUE.equals(init.getConfigInitLiveData().getValue()));
        assertEquals(StandIns.api.config.getIntValue("freeTimesDaily"), init.getConfig().getResult().getFreeTimesDaily());

        // An empty URL is passed here; the answer still has to match the server's node list.
        NetServerListBean list = requester.getServerList("").toBlocking().single();
        ApiServer.Node node = StandIns.api.servers.get(0);
        assertEquals(node.checkUrl(), list.getResult().getFree().get(0).getLinkInfoList().get(0).getCheckUrl());
        // The number of VIP nodes on the server must equal the size of the list from getVaip.
        assertEquals(StandIns.api.servers.stream().filter(n -> n.vip).count(), list.getResult().getVaip().size());

        ApiServer.User demo = StandIns.api.user("demo_user");
        UserBean user = get(api.login("demo_user", "demo1234"), UserBean.class);
        assertEquals(demo.token, user.getResult().getTokenID());
        // A wrong password still completes as an answer, with retCode 6007, rather than as an Rx
        // error.
        assertEquals(6007, get(api.login("demo_user", "wrong"), UserBean.class).getRetCode());

        assertTrue(get(api.changeUserInfo("device1", "secret1"), Rsp.class).isSuccess());
        assertEquals("secret1", StandIns.api.user("device1").password);
        // For demo_user the call completes with retCode 6006 and no Rx error.
        assertEquals(6006, get(api.changeUserInfo("demo_user", "x"), Rsp.class).getRetCode());

        BindGoogleBean bind = get(api.bindGoogle("id-token", "google-1"), BindGoogleBean.class);
        assertTrue(bind.getResult().isBindSucceed());
        assertEquals("google-1", StandIns.api.user("device1").googleId);

        // Adds a ticket for the demo user with arguments 3 and 1L << 20 = 1,048,576 before the
        // tickets are read.
        StandIns.api.addTicket(demo, 3, 1L << 20);
        TicketRsp tickets = get(api.ticketUrl(String.valueOf(demo.id)), TicketRsp.class);
        assertEquals(3, tickets.getData().getTickets().get(0).getProductid());

        VersionUpdateInfoBean update = get(api.versionUpdate(), VersionUpdateInfoBean.class);
        // The update URL's file name must end with the server's update version and the apk suffix.
        assertTrue(update.getResult().getUpdateUrl().endsWith("zalderia-" + StandIns.api.updateVersion + ".apk"));
    }
}
