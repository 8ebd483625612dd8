/*
 * Coordinates the app update: it fetches version info, checks whether the saved package matches
 * its expected MD5, downloads the package and starts installation. Each step does its blocking
 * work on the io scheduler and handles results on the main thread, where the view is updated. The
 * checking flag is set when a check-and-download begins and is cleared by DownloadStarter when no
 * download is needed. While it is set, startInstall reports downloading instead; downloadTask
 * holds the current task so it can be cancelled.
 */
package app.update

import android.util.Log
import app.accelerator.vpn.CallbackAdapter as FetchErrorConsumer
import app.accelerator.vpn.FunctionAdapter
import app.device.DeviceLog
import logging.Logger2
import logsink.LogSink
import app.nettest.ResourceUtil
import app.report.StatFacade
import logholder.LogHolder
import co.zalderia.app.R
import co.zalderia.app.net.download.SomeFileDownUpTask
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.security.MessageDigest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UpgradeDownloader
(
        val view: UpgradeView,
        val repository: UpdateInfoSource
) : DownloadStateListener {
    val logger: Logger2 = Logger2.create(UpgradeDownloader::class.java.name)
    var downloadTask: SomeFileDownUpTask? = null
    var checking = false

    // Registers this object as the view's download listener; a view that is not a Presenter makes
    // construction throw ClassCastException.
    init {
        (view as Presenter).downloadListener = this
    }

    override fun stopDownload(upgradeContext: UpdateState) {
        (LogHolder.instance.p as LogSink).warn(logger.tag, "stopDownload %s", arrayOf<Any?>(upgradeContext))
        downloadTask?.let {
            it.info.listener = null
            it.cancel()
        }
        downloadTask = null
    }

    override fun startCheckDownload(upgradeContext: UpdateState) {
        (LogHolder.instance.p as LogSink).warn(logger.tag, "startCheckDownload %s", arrayOf<Any?>(upgradeContext))
        // The view is notified before the guard, so a repeated call still updates it while a
        // second check is skipped.
        view.onSuccess(upgradeContext)
        if (checking) {
            return
        }
        checking = true
        // Md5Check hashes the file on an io thread, its Boolean reaches DownloadStarter on the
        // main thread, and errors go to CallbackAdapter.
        Observable.just("").map(FunctionAdapter(Md5Check(this, upgradeContext), 7)::apply)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FunctionAdapter(DownloadStarter(this, upgradeContext), 8), CallbackAdapter(this, upgradeContext, 0))
    }

    override fun startInstall(upgradeContext: UpdateState) {
        if (checking) {
            val message = ResourceUtil.getString2(R.string.downloading)
            view.onMessage(upgradeContext, message)
            return
        }
        val message = ResourceUtil.getString2(R.string.start_install)
        view.onMessage(upgradeContext, message)
        // The check is inverted, so installation proceeds only when the file exists and its MD5
        // matches; otherwise an md5NotEquals event is recorded.
        Observable.just("").map(FunctionAdapter({ _: String -> !needsDownload(upgradeContext) }, 9)::apply)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FunctionAdapter({ canInstall: Boolean -> if (canInstall) view.onShow(upgradeContext) else StatFacade.onEvent("md5NotEquals", null) }, 10), CallbackAdapter(this, upgradeContext, 1))
    }

    // Returns true when the file is missing or its hex MD5 differs from updateFileSign; a read or
    // hashing failure is logged and the comparison still runs.
    fun needsDownload(upgradeContext: UpdateState): Boolean {
        val file = File(upgradeContext.saveDir(), upgradeContext.fileName())
        if (!file.exists()) {
            return true
        }
        val verInfo = upgradeContext.versionInfo()
        var md5 = ""
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            // The whole file is mapped read-only as one buffer, so the digest reads it in a single
            // update.
            val byteBuff = inputStream.channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length())
            val md5sum = MessageDigest.getInstance("MD5")
            md5sum.update(byteBuff)
            val md5Bytes = md5sum.digest()
            val sb = StringBuilder(2 * md5Bytes.size)
            for (b in md5Bytes) {
                // Masking with 0xff turns the signed byte into 0..255, and values under 16 get a
                // leading zero, e.g. 0x0a becomes "0a", so the digest is always 32 lowercase hex
                // characters.
                val bt = b.toInt() and 0xff
                if (bt < 16) {
                    sb.append("0")
                }
                sb.append(Integer.toHexString(bt))
            }
            md5 = sb.toString()
        } catch (e: Exception) {
            DeviceLog.error(Log.getStackTraceString(e))
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close()
                }
            } catch (e: IOException) {
                DeviceLog.error(Log.getStackTraceString(e))
            }
        }
        // The comparison is exact and case-sensitive against the sign from the version info.
        return md5 != verInfo.updateFileSign
    }

    fun checkUpdateInfo(upgradeContext: UpdateState) {
        // The fetched info is passed to InstallCheckAction on the main thread, and fetch errors go
        // to FetchErrorConsumer.
        repository.fetchUpdateInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FunctionAdapter(InstallCheckAction(upgradeContext, this), 6), FetchErrorConsumer(this)::call)
    }
}
