/*
 * Reads the stored traffic quota entry and derives values from it for the monitor. getEntry
 * decodes the JSON under "traffic_day_entry" with Gson, or creates and saves a default entry when
 * none is stored. getRemainingFlow, getLoopIntervalSeconds and the monitor all go through it.
 */
package traffic

import android.content.Intent
import com.google.gson.Gson
import com.belvetec.ang.AngApplication
import com.belvetec.ang.dto.ReduceFlowEntry
import kotlin.math.max
import logging.Logger2
import app.core.AppDataStore

/**
 * 流量计数用的配置
 */
object TrafficQuota {
    private val logger = Logger2.getLogger(TrafficQuota::class.java.name)

    /**
     * 获取剩余的流量
     */
    fun getRemainingFlow(): Long {
        // A missing entry counts as 0, and an overdrawn quota clamps to 0: lastFlow -500 returns
        // 0.
        val remainFlow = getEntry()?.lastFlow ?: 0L
        return max(0L, remainFlow)
    }

    fun getEntry(): ReduceFlowEntry? {
        val json = AppDataStore.mmkv()?.decodeString("traffic_day_entry")
        val entry = if (json.isNullOrBlank()) {
            ReduceFlowEntry().apply {
                // Iran clients get 1024^3 = 1073741824 for both fields and others get 1024^4. The
                // Long on the last factor makes that product a Long.
                canUseFlow = if (isIranClient()) 1024 * 1024 * 1024L else 1024 * 1024 * 1024 * 1024L
                lastFlow = if (!isIranClient()) 1024 * 1024 * 1024 * 1024L else 1024 * 1024 * 1024L
                remindFlow = 1024 * 1024 * 100L
                AppDataStore.saveReduceFlowEntry(this)
            }
        } else {
            Gson().fromJson(json, ReduceFlowEntry::class.java)
        }
        entry?.let { logger.log("getEntry $it") }
        return entry
    }

    /**
     * 流量计数的循环间隔（秒），未设置时为 300
     */
    fun getLoopIntervalSeconds(): Long {
        val delay = getEntry()?.intervalTimeSeconds ?: 0L
        return if (delay == 0L) {
            300
        } else {
            delay
        }
    }

    /**
     * 是否是伊朗用户
     */
    fun isIranClient(): Boolean {
        // A missing store or code falls back to "??", which never equals "ir".
        val iso = AppDataStore.mmkv()?.decodeString("country_iso") ?: "??"
        return iso == "ir"
    }

    /**
     * 向服务发送 key 为 4 的广播
     */
    fun sendServiceBroadcast() {
        val context = AngApplication.context
        try {
            val intent = Intent()
            intent.action = "com.belvetec.ang.action.service"
            intent.setPackage(context.applicationContext.packageName)
            intent.putExtra("key", 4)
            intent.putExtra("content", "")
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
