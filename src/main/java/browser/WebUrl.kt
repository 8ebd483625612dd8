package browser

/**
 * What a web page is opened with: the url (a full http(s) url, or a path that is tried on each
 * API domain) and how the page shows: a transparent background, a close button (shown after
 * closeDelay ms) and whether the page closes itself after an outside/inside jump.
 */
class WebUrl(val url: String) {
    var transparentBackground: Boolean = false
    var showClose: Boolean = false
    var closeDelay: Long = 0L
    var closeAfterJump: Boolean = false
}
