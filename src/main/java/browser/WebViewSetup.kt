package browser

import logging.Logger2

/** The logger of the web view's set-up (user agent and settings). */
object WebViewSetup {
    @JvmField
    val logger: Logger2 = Logger2.create("WebViewSetup")
}
