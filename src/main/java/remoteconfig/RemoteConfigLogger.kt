/*
 * Sends remote config outcomes to StatFacade as a "remote_config" JSON event, and holds the logger
 * that the fetch handler shares.
 */
package remoteconfig

import app.report.StatFacade

import com.alibaba.fastjson.JSONObject

import logging.Logger2

object RemoteConfigLogger {
	val logger = Logger2.createEx(javaClass.name)

	fun report(isSuccess: Boolean, content: String, error: String) {
		val params = JSONObject()
		params["isSuccess"] = isSuccess
		params["content"] = content
		params["error"] = error
		StatFacade.reportJson("remote_config", params)
	}
}
