/*
 * Takes the Boolean from the MD5 check on the main thread. When it is true, it replaces any
 * earlier task with a new download task and starts that task inline. When it is false, it clears
 * the owner's checking flag and shows full progress. The new task reports to a DownloadCallback
 * bound to the owner and update state. The validation failures checked here (empty URL or path,
 * unusable directory, no client, unbuildable request) mark the task ended and report through that
 * listener with zero elapsed time. On success the OkHttp call is stored on the task and enqueued
 * asynchronously, and the task is kept as owner.downloadTask so stopDownload can cancel it.
 */
package app.update

import android.text.TextUtils
import logsink.LogSink
import logholder.LogHolder
import co.zalderia.app.net.download.DownloadCallback as DownloadResponseCallback
import co.zalderia.app.net.download.SomeFileDownUpTask
import co.zalderia.app.net.download.SomeFileDownUpTask.FileDownUpResultCode
import co.zalderia.app.net.download.ProgressFileBody as UploadFileBody
import co.zalderia.app.net.download.DownloadTaskCallback as UploadResponseCallback
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okio.ByteString
import java.io.File
import java.util.ArrayList
import java.util.Objects
import java.util.UUID

/**
 * Receives the value mapped by Md5Check: true means the saved file is missing or its MD5 differs
 * from the expected sign, so a download must start.
 */
class DownloadStarter(val owner: UpgradeDownloader, val upgradeContext: UpdateState) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        if (result) {
            // The old task's listener is detached before cancel, so a completion fired by
            // cancelling it is not delivered to its callback and cannot disturb the view while the
            // new task runs.
            val previousTask = owner.downloadTask
            if (previousTask != null) {
                previousTask.info.listener = null
            }
            previousTask?.cancel()
            // The URL comes from the version info, and the file lands in saveDir under fileName,
            // which is the same path that needsDownload hashes.
            val task = SomeFileDownUpTask(1, upgradeContext.versionInfo().updateUrl, upgradeContext.saveDir().absolutePath, upgradeContext.fileName())
            task.info.listener = DownloadCallback(owner, upgradeContext)
            val running = SomeFileDownUpTask.TaskInfo.TaskState.RUN
            val waiting = SomeFileDownUpTask.TaskInfo.TaskState.WAIT
            val ended = SomeFileDownUpTask.TaskInfo.TaskState.END
            // A task already in the ended state is reset to waiting so it can pass the start guard
            // below; any state other than waiting skips the whole start block.
            if (task.info.state.get() == ended) {
                task.info.state.set(waiting)
            }
            // The labelled block lets each failure path leave with return@startTask and still
            // reach the assignment to owner.downloadTask after it.
            run startTask@{
                if (task.info.state.get() != waiting) {
                    return@startTask
                }
                val type = task.info.type
                if (type == 1) {
                    val logFacade = LogHolder.instance
                    logFacade.i(SomeFileDownUpTask.logger.tag, "runDownload")
                    val info = task.info
                    if (info == null) {
                        logFacade.c(SomeFileDownUpTask.logger.tag, "runDownload mCurrentTask == null")
                    } else if (TextUtils.isEmpty(info.url)) {
                        logFacade.c(SomeFileDownUpTask.logger.tag, "runDownload url is null")
                        task.info.state.set(ended)
                        val current = task.info
                        current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorParameter, Exception("url is null"), 0L)
                    } else if (TextUtils.isEmpty(task.info.savePath)) {
                        task.info.state.set(ended)
                        val current = task.info
                        current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorParameter, Exception("savePath is null"), 0L)
                    } else {
                        // savePath names a directory: an existing entry that is not a directory
                        // fails with ErrorWriteFile, and a missing one is created together with
                        // its parents, failing the same way if mkdirs returns false.
                        val file = File(task.info.savePath)
                        if (file.exists()) {
                            if (!file.isDirectory) {
                                task.info.state.set(ended)
                                val current = task.info
                                current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorWriteFile, Exception("savePath not is a directory"), 0L)
                                return@startTask
                            }
                        } else if (!file.mkdirs()) {
                            task.info.state.set(ended)
                            val current = task.info
                            current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorWriteFile, Exception("create save file path directory failure"), 0L)
                            return@startTask
                        }
                        // Without a shared client the download cannot be issued, so the task ends
                        // with ErrorOther.
                        val client = SomeFileDownUpTask.getOkHttpClient()
                        if (client == null) {
                            logFacade.c(SomeFileDownUpTask.logger.tag, "runDownload getOkHttpClient is null")
                            task.info.state.set(ended)
                            val current = task.info
                            current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOther, Exception("getOkHttpClient is null"), 0L)
                        } else {
                            val builder = okhttp3.Request.Builder()
                            // Builder.url throws for a malformed URL; the exception is reported as
                            // ErrorOkHttp through the listener instead of propagating to the Rx
                            // subscriber.
                            val request: okhttp3.Request = try {
                                // The task info is attached as a tag keyed by Any's class, so code
                                // holding the request can recover it with
                                // request.tag(Any::class.java).
                                builder.tag(Any::class.java, task.info)
                                builder.url(task.info.url)
                                builder.build()
                            } catch (e: Exception) {
                                task.info.state.set(ended)
                                val current = task.info
                                current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOkHttp, e, 0L)
                                return@startTask
                            }
                            // State turns to running and startTime is set only after the request
                            // is built, so the elapsed time reported in the catch below is
                            // measured from this point.
                            task.info.state.set(running)
                            task.startTime = System.currentTimeMillis()
                            try {
                                val call = client.newCall(request)
                                task.info.call = call
                                // enqueue runs the call on OkHttp's dispatcher and delivers the
                                // response to DownloadResponseCallback; the Firebase Performance
                                // wrapper also records the request's network metrics.
                                FirebasePerfOkHttpClient.enqueue(call, DownloadResponseCallback(task))
                            } catch (e: Exception) {
                                (LogHolder.instance.p as LogSink).error(SomeFileDownUpTask.logger.tag, e, "run", arrayOf<Any?>())
                                val current = task.info
                                if (current != null) {
                                    current.state.set(ended)
                                    val latest = task.info
                                    // Elapsed time is reported in milliseconds, e.g. a start at
                                    // 1000 and a failure at 1250 gives 250.
                                    latest.listener?.onComplete(latest.url, FileDownUpResultCode.ErrorOther, e, System.currentTimeMillis() - task.startTime)
                                }
                            }
                        }
                    }
                } else if (type == 2) {
                    // The upload branch checks the URL and the local filePath, then posts the file
                    // as multipart form data.
                    val logFacade = LogHolder.instance
                    logFacade.i(SomeFileDownUpTask.logger.tag, "runUpload")
                    val info = task.info
                    if (info == null) {
                        logFacade.c(SomeFileDownUpTask.logger.tag, "runUpload mCurrentTask == null")
                    } else if (TextUtils.isEmpty(info.url)) {
                        logFacade.c(SomeFileDownUpTask.logger.tag, "runUpload url is null")
                        task.info.state.set(ended)
                        val current = task.info
                        current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorParameter, Exception("url is null"), 0L)
                    } else if (TextUtils.isEmpty(task.info.filePath)) {
                        logFacade.c(SomeFileDownUpTask.logger.tag, "runUpload file path is null")
                        task.info.state.set(ended)
                        val current = task.info
                        current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorReadFile, Exception("file path is null"), 0L)
                    } else {
                        // Only an existing regular file is uploaded; a missing path or a directory
                        // ends the task with ErrorReadFile in the else branch below.
                        val file = File(task.info.filePath)
                        if (file.exists() && file.isFile) {
                            val client = SomeFileDownUpTask.getOkHttpClient()
                            if (client == null) {
                                logFacade.c(SomeFileDownUpTask.logger.tag, "runUpload getOkHttpClient is null")
                                task.info.state.set(ended)
                                val current = task.info
                                current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOther, Exception("getOkHttpClient is null"), 0L)
                            } else {
                                // A random UUID string serves as the multipart boundary, which
                                // keeps it unlikely to occur inside the file bytes.
                                val boundaryText = UUID.randomUUID().toString()
                                val parts = ArrayList<okhttp3.MultipartBody.Part>()
                                val boundary = ByteString.encodeUtf8(boundaryText)
                                val formType = okhttp3.MultipartBody.FORM
                                Objects.requireNonNull(formType, "type == null")
                                if (formType.type() != "multipart") {
                                    throw IllegalArgumentException("multipart != $formType")
                                }
                                val fileKey = task.info.fileKey
                                // The form field name falls back to "file" when fileKey is empty,
                                // and UploadFileBody wraps the file together with the task.
                                parts.add(okhttp3.MultipartBody.Part.createFormData(if (TextUtils.isEmpty(fileKey)) "file" else fileKey, file.name,
                                        UploadFileBody(task, file)))
                                val builder = okhttp3.Request.Builder()
                                val request: okhttp3.Request = try {
                                    builder.tag(Any::class.java, task.info)
                                    builder.url(task.info.url)
                                    if (parts.isEmpty()) {
                                        throw IllegalStateException("Multipart body must have at least one part.")
                                    }
                                    // The request becomes a POST whose multipart/form-data body
                                    // holds the single file part built above.
                                    builder.method("POST", okhttp3.MultipartBody.Builder(boundary.utf8()).setType(formType).apply { parts.forEach { addPart(it) } }.build())
                                    builder.build()
                                } catch (e: Exception) {
                                    task.info.state.set(ended)
                                    val current = task.info
                                    current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOkHttp, e, 0L)
                                    return@startTask
                                }
                                // As in the download branch, running state and startTime are set
                                // just before the call is created and enqueued.
                                task.info.state.set(running)
                                task.startTime = System.currentTimeMillis()
                                try {
                                    val call = client.newCall(request)
                                    task.info.call = call
                                    FirebasePerfOkHttpClient.enqueue(call, UploadResponseCallback(task))
                                } catch (e: Exception) {
                                    (LogHolder.instance.p as LogSink).error(SomeFileDownUpTask.logger.tag, e, "run", arrayOf<Any?>())
                                    val current = task.info
                                    if (current != null) {
                                        current.state.set(ended)
                                        val latest = task.info
                                        latest.listener?.onComplete(latest.url, FileDownUpResultCode.ErrorOther, e, System.currentTimeMillis() - task.startTime)
                                    }
                                }
                            }
                        } else {
                            logFacade.c(SomeFileDownUpTask.logger.tag, "runUpload file not exists")
                            task.info.state.set(ended)
                            val current = task.info
                            current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorReadFile, Exception("file not exists"), 0L)
                        }
                    }
                }
            }
            // The task is stored even when validation ended it, so a later stopDownload still
            // finds it and detaches its listener.
            owner.downloadTask = task
        } else {
            // No download is needed here, so checking is cleared and startInstall stops answering
            // "downloading"; progress is shown as 100 of 100.
            owner.checking = false
            owner.view.onProgress(upgradeContext, 100, 100)
        }
        (LogHolder.instance.p as LogSink).warn(owner.logger.tag, "startDownload %s", arrayOf<Any?>(result))
    }
}
