// Stand-in for BridgeWebView of the jsbridge library (com.github.lzyzsd:jsbridge), which is not
// served here. The app uses it as a plain WebView (its own clients and JavaScript interface) and
// calls none of the bridge's members, so this is a WebView and no more.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
