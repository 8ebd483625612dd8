package browser

import android.view.View
import co.zalderia.app.R
import co.zalderia.app.web.WebViewFragment

/** Shows the web page's close button once its delay has passed (if the page still has a view). */
class ShowCloseRunnable(private val fragment: WebViewFragment) : Runnable {
    override fun run() {
        fragment.view?.findViewById<View>(R.id.iv_fragment_webview_close)?.visibility = View.VISIBLE
    }
}
