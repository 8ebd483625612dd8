/*
 * Intercepts link navigation in the dialog's WebView. An http URL has its scheme swapped to https
 * and is reported as an http2https event with the original URL, then the target is loaded in the
 * same view.
 */
package app.privacy.ui;

import app.report.StatFacade;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

public class UrlRedirectClient extends WebViewClient {

    public final SimpleWebViewDialog owner;

    public UrlRedirectClient(SimpleWebViewDialog simpleWebViewDialog) {
        this.owner = simpleWebViewDialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        String destUrl = url;

        //固定使用https协议
        if (url.startsWith("http:")) {
            destUrl = url.replaceFirst("http:", "https:");
            JSONObject params = new JSONObject();
            params.put("url", url);
            StatFacade.report("http2https", params);
        }

        owner.webView.loadUrl(destUrl);

        // Returning true tells the WebView that the load was handled here, so it does not also
        // load the original URL.
        return true;
    }
}
