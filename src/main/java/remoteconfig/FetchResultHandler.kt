/*
 * Handles the Boolean outcome of a remote config fetch. On true it reports every value as one JSON
 * snapshot, stores selected keys in AppCache.configStore and merges a parsed app list; on false it
 * only reports.
 */
package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.settings.AppCache
import com.alibaba.fastjson.JSON as JsonParser
import app.nettest.AppListHelper

import com.alibaba.fastjson.JSONObject

class FetchResultHandler(private val config: FirebaseRemoteConfig) : (Boolean) -> Unit {
	override fun invoke(isSuccess: Boolean) {
		RemoteConfigLogger.logger.log("addOnSuccessListener $isSuccess")
		if (isSuccess) {
			val result = JSONObject()
			for ((key, value) in config.all) {
				result[key] = value.asString()
			}
			//report
			RemoteConfigLogger.report(true, result.toJSONString(), "")

			// Boolean value: primary cache first, then the fallback cache
			val autoUploadLog: Boolean
			autoUploadLog = config.getBoolean("auto_upload_log")

			RemoteConfigLogger.logger.log("handlerUploadLog:$autoUploadLog")
			// Nothing is stored when configStore holds null.
			AppCache.configStore.value?.encode(
				"auto_upload_log",
				autoUploadLog
			)

			val serverListIntervalTime: Long
			serverListIntervalTime = config.getLong("server_list_interval_time")
			RemoteConfigLogger.logger.log("handlerServerListIntervalTime time $serverListIntervalTime")
			// Firebase returns 0 for a missing or non-numeric key, so a 0 leaves the stored
			// interval unchanged.
			if (serverListIntervalTime != 0L) {
				AppCache.configStore.value?.encode("server_list_interval_time", serverListIntervalTime)
			}

			var proxyAppListStr = ""
			proxyAppListStr = config.getString("proxy_app_list")
			// An empty string means no value, so parsing is skipped; a non-null array is merged as
			// strings.
			if (proxyAppListStr.isNotEmpty()) {
				val proxyAppList = JsonParser.parseArray(proxyAppListStr, String::class.java)
				if (proxyAppList != null) {
					AppListHelper.mergeAppList(proxyAppList.toList(), 2)
				}
			}
		} else {
			RemoteConfigLogger.report(true, "", "not refresh")
		}
	}
}
