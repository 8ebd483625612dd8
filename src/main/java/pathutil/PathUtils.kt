package pathutil

import java.io.File

object PathUtils {
    /** dir and name joined with one separator, whether or not dir ends with one. */
    @JvmStatic
    fun join(dir: String, name: String): String = File(dir, name).path
}
