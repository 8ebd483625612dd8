package browser

import logging.Logger2

/**
 * The web page cookies' logger, and the device values (OS version, model) the X-OS and X-MODEL
 * cookies carry, read once.
 */
object CookieHelper {
    @JvmField
    val logger: Logger2 = Logger2.create("CookieHelper")
    var osVersion: String? = null
    var model: String? = null
}
