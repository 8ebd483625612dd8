package app.update

import android.text.TextUtils
import logsink.LogSink
import logholder.LogHolder
import co.zalderia.app.net.download.DownloadResponseCallback
import co.zalderia.app.net.download.SomeFileDownUpTask
import co.zalderia.app.net.download.SomeFileDownUpTask.FileDownUpResultCode
import co.zalderia.app.net.download.UploadFileBody
import co.zalderia.app.net.download.UploadResponseCallback
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okio.ByteString
import java.io.File
import java.util.ArrayList
import java.util.Objects
import java.util.UUID

class DownloadStarter(val owner: UpgradeDownloader, val upgradeContext: UpdateState) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        if (result) {
            val previousTask = owner.downloadTask
            if (previousTask != null) {
                previousTask.info.listener = null
            }
            previousTask?.cancel()
            val task = SomeFileDownUpTask(1, upgradeContext.versionInfo().updateUrl, upgradeContext.saveDir().absolutePath, upgradeContext.fileName())
            task.info.listener = DownloadCallback(owner, upgradeContext)
            val running = SomeFileDownUpTask.TaskInfo.State.RUN
            val waiting = SomeFileDownUpTask.TaskInfo.State.WAIT
            val ended = SomeFileDownUpTask.TaskInfo.State.END
            if (task.info.state.get() == ended) {
                task.info.state.set(waiting)
            }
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
                        val client = SomeFileDownUpTask.getOkHttpClient()
                        if (client == null) {
                            logFacade.c(SomeFileDownUpTask.logger.tag, "runDownload getOkHttpClient is null")
                            task.info.state.set(ended)
                            val current = task.info
                            current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOther, Exception("getOkHttpClient is null"), 0L)
                        } else {
                            val builder = ze.y_2.a_2()
                            val request: ze.y_2 = try {
                                builder.e(Any::class.java, task.info)
                                builder.f(task.info.url)
                                builder.b()
                            } catch (e: Exception) {
                                task.info.state.set(ended)
                                val current = task.info
                                current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOkHttp, e, 0L)
                                return@startTask
                            }
                            task.info.state.set(running)
                            task.startTime = System.currentTimeMillis()
                            try {
                                val call = client.a(request)
                                task.info.call = call
                                FirebasePerfOkHttpClient.enqueue(call, DownloadResponseCallback(task))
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
                    }
                } else if (type == 2) {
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
                        val file = File(task.info.filePath)
                        if (file.exists() && file.isFile) {
                            val client = SomeFileDownUpTask.getOkHttpClient()
                            if (client == null) {
                                logFacade.c(SomeFileDownUpTask.logger.tag, "runUpload getOkHttpClient is null")
                                task.info.state.set(ended)
                                val current = task.info
                                current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOther, Exception("getOkHttpClient is null"), 0L)
                            } else {
                                val boundaryText = UUID.randomUUID().toString()
                                val parts = ArrayList<ze.v_2.a_2>()
                                val boundary = ByteString.encodeUtf8(boundaryText)
                                val formType = ze.v_2.f
                                Objects.requireNonNull(formType, "type == null")
                                if (formType.b != "multipart") {
                                    throw IllegalArgumentException("multipart != $formType")
                                }
                                val fileKey = task.info.fileKey
                                parts.add(ze.v_2.a_2.a(if (TextUtils.isEmpty(fileKey)) "file" else fileKey, file.name,
                                        UploadFileBody(task, file)))
                                val builder = ze.y_2.a_2()
                                val request: ze.y_2 = try {
                                    builder.e(Any::class.java, task.info)
                                    builder.f(task.info.url)
                                    if (parts.isEmpty()) {
                                        throw IllegalStateException("Multipart body must have at least one part.")
                                    }
                                    builder.d("POST", ze.v_2(boundary, formType, parts))
                                    builder.b()
                                } catch (e: Exception) {
                                    task.info.state.set(ended)
                                    val current = task.info
                                    current.listener?.onComplete(current.url, FileDownUpResultCode.ErrorOkHttp, e, 0L)
                                    return@startTask
                                }
                                task.info.state.set(running)
                                task.startTime = System.currentTimeMillis()
                                try {
                                    val call = client.a(request)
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
            owner.downloadTask = task
        } else {
            owner.checking = false
            owner.view.onProgress(upgradeContext, 100, 100)
        }
        (LogHolder.instance.p as LogSink).warn(owner.logger.tag, "startDownload %s", arrayOf<Any?>(result))
    }
}
