package app.nettest

import android.util.Log
import app.logging.Logger2
import app.json.JsonParser

object JsonUtil {
    private val log = Logger2.create(JsonUtil::class.java.name)

    fun <T> parseJson(json: String?, classOfT: Class<T>?): T? {
        // Null, empty or unparseable input all yield null rather than throwing.
        if (json == null || json.isEmpty()) return null
        return try {
            JsonParser.parseObject(json, classOfT)
        } catch (e: Exception) {
            log.error(Log.getStackTraceString(e))
            null
        }
    }

}
