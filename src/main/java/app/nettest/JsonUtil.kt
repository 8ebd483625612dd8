/*
 * Wraps fastjson parsing so that callers get null instead of an exception.
 */
package app.nettest

import android.util.Log
import logging.Logger2
import com.alibaba.fastjson.JSON as JsonParser

object JsonUtil {
    private val log = Logger2.create(JsonUtil::class.java.name)

    @JvmStatic
    fun <T> parseJson(json: String?, classOfT: Class<T>?): T? {
        // Null or empty input returns null without calling the parser. A parse failure is logged
        // with its stack trace and also returns null.
        if (json == null || json.isEmpty()) return null
        return try {
            JsonParser.parseObject(json, classOfT)
        } catch (e: Exception) {
            log.error(Log.getStackTraceString(e))
            null
        }
    }

    /** parseJson, under the name some callers use. */
    @JvmStatic
    fun <T> fromJson(json: String?, classOfT: Class<T>?): T? = parseJson(json, classOfT)
}
