/*
 * Handles the OkHttp result of a SomeFileDownUpTask request. A failure is passed to the task's
 * static onFailure. A response becomes one listener callback (cancel, success or error); then the
 * task state is set to END, an analytics event is logged and the response is closed. Elapsed times
 * are measured from the task's startTime.
 */
package co.zalderia.app.net.download;

import analytics.Analytics;

import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.net.HttpResultCallback;
import co.zalderia.app.net.HttpTask;

import app.nettest.Pair;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import logholder.LogHolder;

import logging.Logger2;

import logsink.LogSink;

import tasks.TaskTypes;

import java.io.IOException;

public class DownloadTaskCallback implements Callback {
	public final SomeFileDownUpTask task;

	public DownloadTaskCallback(SomeFileDownUpTask task) {
		this.task = task;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		SomeFileDownUpTask.onFailure(task, call, e);
	}

	@Override
	public void onResponse(Call call, Response response) {
		final SomeFileDownUpTask.TaskInfo.TaskState finishState = SomeFileDownUpTask.TaskInfo.TaskState.END;

		LogHolder.dispatcher.info(SomeFileDownUpTask.logger.tag, "onResponse");

		// A cancelled call ends here with ErrorUserCancel. The response is closed before returning
		// because the close at the end is skipped. With no task info, the cancel check is skipped
		// and the response is handled normally.
		if (task.info != null && call.isCanceled()) {
			task.info.state.set(finishState);
			if (task.info.listener != null) {
				task.info.listener.onError(task.info.url, SomeFileDownUpTask.FileDownUpResultCode.ErrorUserCancel, new Exception("user cancel"), System.currentTimeMillis() - task.startTime);
			}
			LogHolder.dispatcher.warn(SomeFileDownUpTask.logger.tag, "userCancel the download task");
			response.close();
			return;
		}

		Logger2 logger = SomeFileDownUpTask.logger;
		String resMsg = "";

		if (response.isSuccessful()) {
			if (response.body() != null) {
				// The body is decompressed and decoded as UTF-8. If decoding throws, resMsg stays
				// empty and success is still reported.
				final byte[] bytes = HttpClientManager.instance.decompressBody(response);
				if (bytes != null) {
					try {
						resMsg = new String(bytes, "utf-8");
					} catch (Exception e) {
						LogHolder.dispatcher.error(logger.tag, e);
					}
				}
			}
			if (task.info != null && task.info.listener != null) {
				task.info.listener.onSuccess(task.info.url, SomeFileDownUpTask.FileDownUpResultCode.Success, resMsg, System.currentTimeMillis() - task.startTime);
			}
			((LogSink) LogHolder.dispatcher.sink).debug(logger.tag, "upload success msg = %s", new Object[]{resMsg});
		} else {
			// Any status outside 200 to 299, such as 404, is reported as ErrorResponse with the
			// code in the exception message.
			if (task.info != null && task.info.listener != null) {
				task.info.listener.onError(task.info.url, SomeFileDownUpTask.FileDownUpResultCode.ErrorResponse, new Exception("response is fail code = " + response.code()), System.currentTimeMillis() - task.startTime);
			}
		}
		if (task.info != null) {
			task.info.state.set(finishState);
			int code = response.code();
			String msg = "SomeFileDownUpTask onResponse type = " + TaskTypes.getName(task.info.type) + " code = " + response.code();
			// The status code and message are mapped to a downloader result pair, and its first
			// element becomes the event's result type.
			Pair r = HttpTask.toDownloaderResult(code, msg);
			// trigger event
			Analytics.Events.logResponseEvent(code, task.info.url,
				(HttpResultCallback.HttpDownloaderResult) r.first,
				msg, "",
				System.currentTimeMillis() - task.startTime,
				HttpClientManager.ResponseInfo.fromResponse(null, response));
		}
		// Closing here releases the response on both the success and the error path.
		response.close();
	}
}
