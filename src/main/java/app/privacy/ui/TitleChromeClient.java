/*
 * Web chrome client that copies each non-empty page title reported by the WebView into the owning
 * dialog's title view.
 */
package app.privacy.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.nettest.StringUtil;

public class TitleChromeClient extends WebChromeClient {

    public final SimpleWebViewDialog owner;

    public TitleChromeClient(SimpleWebViewDialog simpleWebViewDialog) {
        this.owner = simpleWebViewDialog;
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        //每次加载 更新title
        if (!StringUtil.isEmpty(s)) owner.titleView.setText(s);
    }
}
