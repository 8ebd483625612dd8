package logfile

import app.about.LogUploadCallback
import java.io.File
import logging.Logger2

/**
 * The app's log files on disk: lists them for the log upload, ends an upload that has nothing to
 * send, and deletes overdue log folders.
 */
object LogFileManager {
    @JvmField
    val logger: Logger2 = Logger2.create(LogFileManager::class.java.name)

    /** The paths of the files under dir (all levels) whose names end with suffix ("" = all). */
    @JvmStatic
    fun listLogFiles(dir: String, suffix: String): List<String> =
        File(dir).walkTopDown().filter { it.isFile && it.name.endsWith(suffix) }.map { it.path }.toList()

    /** An upload that is given up before it started: it ends as not done. */
    @JvmStatic
    fun abortUpload(callback: LogUploadCallback) {
        logger.info("abortUpload")
        callback.onComplete(false)
    }

    /** Deletes a log file, or a log folder with all it holds. */
    @JvmStatic
    fun deleteFile(file: File): Boolean {
        val deleted = file.deleteRecursively()
        logger.info("deleteFile %s deleted=%s", file.path, deleted)
        return deleted
    }
}
