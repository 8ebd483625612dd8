package sockets

import java.net.Socket

/**
 * The probe sockets still open, so that they can be closed when the main screen's view model is
 * cleared. Touch the list only while holding sLock.
 */
object ProbeSockets {
    @JvmField
    val sLock = Any()

    @JvmField
    val sSockets: MutableList<Socket?> = ArrayList()
}
