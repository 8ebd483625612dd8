package remoteconfig

import ta.d_2
import ua.f_2
import app.settings.AppCache
import com.alibaba.fastjson.JSON as JsonParser
import app.nettest.AppListHelper

import com.alibaba.fastjson.JSONObject

/**
 * Runs with the fetch outcome. On success it reports every fetched value, then applies three keys.
 */
class FetchResultHandler(private val config: d_2) : (Boolean) -> Unit {
	override fun invoke(isSuccess: Boolean) {
		RemoteConfigLogger.logger.log("addOnSuccessListener $isSuccess")
		if (isSuccess) {
			val result = JSONObject()
			for ((key, value) in config.b()) {
				result[key] = value.b()
			}
			//report
			RemoteConfigLogger.report(true, result.toJSONString(), "")

			val storage: f_2 = config.g

			// Boolean value: primary cache first, then the fallback cache
			val autoUploadLog: Boolean
			// Reads storage.c first. A match for f_2.e means true and a match for f_2.f means
			// false; anything else falls through to storage.d.
			val uploadLogValue = f_2.e(storage.c, "auto_upload_log")
			if (uploadLogValue != null && f_2.e.matcher(uploadLogValue).matches()) {
				// storage.a runs only when the value came from storage.c, never for storage.d.
				storage.a("auto_upload_log", f_2.b(storage.c))
				autoUploadLog = true
			} else if (uploadLogValue != null && f_2.f.matcher(uploadLogValue).matches()) {
				storage.a("auto_upload_log", f_2.b(storage.c))
				autoUploadLog = false
			} else {
				val fallbackUploadLogValue = f_2.e(storage.d, "auto_upload_log")
				if (fallbackUploadLogValue != null) {
					if (f_2.e.matcher(fallbackUploadLogValue).matches()) {
						autoUploadLog = true
					} else {
						// An unrecognised fallback value is logged through f_2.f and treated as
						// false.
						if (!f_2.f.matcher(fallbackUploadLogValue).matches()) {
							f_2.f("auto_upload_log", "Boolean")
						}
						autoUploadLog = false
					}
				} else {
					f_2.f("auto_upload_log", "Boolean")
					autoUploadLog = false
				}
			}

			RemoteConfigLogger.logger.log("handlerUploadLog:$autoUploadLog")
			AppCache.configStore.value?.encode(
				"auto_upload_log",
				autoUploadLog
			)

			val serverListIntervalTime: Long
			val intervalValue = f_2.d(storage.c, "server_list_interval_time")
			if (intervalValue != null) {
				storage.a("server_list_interval_time", f_2.b(storage.c))
				serverListIntervalTime = intervalValue
			} else {
				val fallbackIntervalValue = f_2.d(storage.d, "server_list_interval_time")
				if (fallbackIntervalValue != null) {
					serverListIntervalTime = fallbackIntervalValue
				} else {
					f_2.f("server_list_interval_time", "Long")
					serverListIntervalTime = 0L
				}
			}
			RemoteConfigLogger.logger.log("handlerServerListIntervalTime time $serverListIntervalTime")
			// Zero means neither cache held a value, so the stored interval is kept rather than
			// overwritten.
			if (serverListIntervalTime != 0L) {
				AppCache.configStore.value?.encode("server_list_interval_time", serverListIntervalTime)
			}

			var proxyAppListStr = ""
			val proxyAppListValue = f_2.e(storage.c, "proxy_app_list")
			if (proxyAppListValue != null) {
				storage.a("proxy_app_list", f_2.b(storage.c))
				proxyAppListStr = proxyAppListValue
			} else {
				val fallbackProxyAppListValue = f_2.e(storage.d, "proxy_app_list")
				if (fallbackProxyAppListValue != null) {
					proxyAppListStr = fallbackProxyAppListValue
				} else {
					f_2.f("proxy_app_list", "String")
				}
			}
			// Empty means no list was found, so parsing is skipped.
			if (proxyAppListStr.isNotEmpty()) {
				val proxyAppList = JsonParser.parseArray(proxyAppListStr, String::class.java)
				// A null parse result skips the merge.
				if (proxyAppList != null) {
					AppListHelper.mergeAppList(proxyAppList.toList(), 2)
				}
			}
		} else {
			RemoteConfigLogger.report(true, "", "not refresh")
		}
	}
}
