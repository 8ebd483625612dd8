/*
 * Forwards each page title the WebView reports to the owning fragment's title listener, after
 * logging it and running the base handling.
 */
package co.zalderia.app.web

import android.webkit.WebChromeClient
import android.webkit.WebView

class TitleChromeClient(private val fragment: WebViewFragment) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView, title: String) {
        fragment.logger.info("onReceivedTitle() title:$title")
        super.onReceivedTitle(view, title)
        fragment.titleListener?.onTitleChanged(title)
    }
}
