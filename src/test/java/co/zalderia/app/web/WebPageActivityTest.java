/*
 * Robolectric tests for WebPageActivity, which hosts a WebView and shows the page named by its
 * "url" extra. The two open helpers build the activity, drain the main looper and return the
 * WebView found inside the binding's third view. The tests drive the WebView's chrome and view
 * clients by hand through ShadowWebView: title updates, redirects of several URL schemes, a
 * certificate error, and a failed load that moves on to the next API domain. close destroys
 * whichever controller was built last and removes the domain list.
 */
package co.zalderia.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import app.settings.AppCache;
import co.zalderia.app.R;
import co.zalderia.app.StandIns;
import co.zalderia.app.about.AboutActivity;
import co.zalderia.app.about.AboutActivityTest;
import co.zalderia.app.v2ray.V2RayConnectHelper;
import ui.report.WebHeadBinding;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    /**
     * Replaced by each open call, so a test that opens twice must destroy the first controller
     * itself.
     */
    private ActivityController<WebPageActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Only the domain-fallback test writes this key, but it is removed after every test.
        AppCache.configStore.getValue().remove("api_domain_list");
    }

    private WebView open(String url) {
        return open(new Intent().putExtra("url", url));
    }

    private WebView open(Intent intent) {
        controller = Robolectric.buildActivity(WebPageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The binding's third view is the FrameLayout that holds the WebView.
        return ((FrameLayout) controller.get().getBinding().third).findViewById(R.id.fragment_webview);
    }

    /**
     * The page loads with the app's cookies on its host and the bridge's "android" object, shows
     * the page's title, rewrites http links to https, hands inside:// links to a new page and t.me
     * links to Telegram (the VPN already on), and back
     * closes it.
     */
    @Test
    public void loadsThePageWithItsTitleAndCookies() throws Exception {
        WebView webView = open("https://www.appsite.example/news");
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://www.appsite.example/news", shadow.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("www.appsite.example");
        assertTrue(cookies, cookies.contains("X-MID=") && cookies.contains("X-CLIENT=sampleapp")
                && cookies.contains("X-PLATFORM=Android"));
        assertNotNull(shadow.getJavascriptInterface("android"));
        assertTrue(webView.getSettings().getUserAgentString().endsWith("_android/1.0.0"));

        // Robolectric does not fire this callback by itself, so the test calls it to show that
        // titles reach the header.
        shadow.getWebChromeClient().onReceivedTitle(webView, "News");
        WebPageActivity activity = controller.get();
        assertEquals("News", ((WebHeadBinding) activity.getBinding().second).tvTitle.getText().toString());

        WebViewClient client = shadow.getWebViewClient();
        // true means the client handled the URL; the http link is loaded again in the same view as
        // https.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.appsite.example/more"));
        assertEquals("https://www.appsite.example/more", shadow.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "inside://https://www.appsite.example/inner"));
        Intent inner = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.appsite.example/inner", inner.getStringExtra("url"));

        AboutActivityTest.loadConfigAndTelegram();
        // The VPN state is set before the t.me link is handled and reset right after, so it does
        // not carry into other tests.
        V2RayConnectHelper.INSTANCE.getVpnServiceState().setValue(3);
        assertTrue(client.shouldOverrideUrlLoading(webView, "outside://https://t.me/standin_group"));
        V2RayConnectHelper.INSTANCE.getVpnServiceState().setValue(0);
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://t.me/standin_group", telegram.getDataString());
        // The intent carries the Telegram package, so only that app can open it.
        assertEquals("org.telegram.messenger", telegram.getPackage());

        ((WebHeadBinding) activity.getBinding().second).ivBack.performClick();
        // The header's back view, tapped just before, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** From About: the terms page, back, then the privacy page of the same site (its cookies already set) loads. */
    @Test
    public void aSecondPageOfTheSameSiteLoads() throws Exception {
        StandIns.start();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        about.get().getBinding().leftFrame.performClick();
        // leftFrame on About opens the terms page in a new WebPageActivity.
        open(shadowOf(about.get()).getNextStartedActivity());
        ((WebHeadBinding) controller.get().getBinding().second).ivBack.performClick();
        // Destroyed here because the next open replaces the field, leaving close to destroy only
        // the second page.
        controller.pause().stop().destroy();
        about.get().getBinding().bottomFrame.performClick();
        WebView webView = open(shadowOf(about.get()).getNextStartedActivity());
        // The privacy page's domain comes from whatever About put in the intent, not from the
        // test.
        assertEquals("https://www.appvendor.example/aboutme/protocol_privacy.html", shadowOf(webView).getLastLoadedUrl());
        about.pause().stop().destroy();
    }

    /** A certificate error cancels the load, on the API host too. */
    @Test
    public void aCertificateErrorCancelsTheLoad() {
        WebView webView = open("https://api.samplevpn.example/help");
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // An ID mismatch for the API host itself, to show that no host gets past the check.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_IDMISMATCH,
                new SslCertificate("other.example", "ca", "", ""), "https://api.samplevpn.example/help"));
        // Only cancel is called, never proceed.
        assertEquals(List.of("cancel"), answers);
    }

    /** A page given as a path loads from the first API domain, and from the next when that one fails. */
    @Test
    public void aPathGoesOnToTheNextDomain() {
        // The domains are tried in list order.
        AppCache.configStore.getValue().encode("api_domain_list",
                "[{\"domain\":\"one.service.example\"},{\"domain\":\"two.service.example\"}]");
        // A value without scheme or host counts as a path.
        WebView webView = open("/help/faq.html");
        ShadowWebView shadow = shadowOf(webView);
        // The path goes after the first domain with https.
        assertEquals("https://one.service.example/help/faq.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host",
                "https://one.service.example/help/faq.html");
        // A host lookup error on the first domain loads the same path from the second.
        assertEquals("https://two.service.example/help/faq.html", shadow.getLastLoadedUrl());
        // The cookies are also set on the new host.
        assertTrue(CookieManager.getInstance().getCookie("two.service.example").contains("X-MID="));
        // The close control inside the WebView's parent stays hidden during the fallback.
        assertEquals(View.GONE, ((View) webView.getParent()).findViewById(R.id.iv_fragment_webview_close).getVisibility());
    }
}
