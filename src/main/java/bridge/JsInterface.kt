package bridge

/**
 * The object a web page sees as `window.android` (WebViewFragment adds it to its BridgeWebView).
 * It holds the view it was added to; no page calls into it yet.
 */
class JsInterface(val host: Any)
