/*
 * Deletes log files in the file log directory whose names parse as yy_MM_dd dates at least one
 * whole day before today. It lists the directory once and skips entries named "null" or "z" and
 * names that do not parse. Each file's date and today are both truncated to midnight in the
 * default time zone before their millisecond difference is turned into days. Today's and
 * future-dated files stay. Progress and parse failures go to the unified logger.
 */
package app.accelerator.vpn

import android.text.TextUtils
import co.zalderia.app.log.LoggerSpecter
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import logholder.LogHolder as UnifiedLogger
import logfile.LogFileManager
import logsink.LogSink as LogPrinter
import logging.Logger2 as ModuleLogger

class DeleteOverdueLogCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val logger: ModuleLogger = LogFileManager.logger

        val dir = File(LoggerSpecter.getFileLogPath())
        (UnifiedLogger.delegate.p as LogPrinter).w(
            logger.tag, "dir = %s,dir is directory = %b", dir.toString(), dir.isDirectory
        )
        if (!dir.exists()) return
        if (!dir.isDirectory) return
        // listFiles returns null on an I/O error, which ends the run like a missing directory.
        val files = dir.listFiles() ?: return
        for (file in files) {
            val fileName: String = file.getName()
            (UnifiedLogger.delegate.p as LogPrinter).w(
                logger.tag, "check if file is overdue path = %s,", fileName
            )
            val sdf = SimpleDateFormat("yy_MM_dd", Locale.CHINA)
            var isOverdue = false
            if (TextUtils.equals(fileName, "null") || TextUtils.equals(
                    fileName,
                    "z"
                )
            ) continue
            var date: Date? = null
            try {
                // parse(String) only needs a matching prefix, so a name like 24_05_01.log still
                // yields a date, while a non-matching start throws.
                date = sdf.parse(fileName)
            } catch (e: ParseException) {
                UnifiedLogger.delegate.c(logger.tag, e)
            }
            if (date == null) continue
            val curDate = Calendar.getInstance()
            // Zeroing the time fields makes both calendars differ only by whole days, ignoring
            // when during the day the file was written.
            curDate[Calendar.HOUR_OF_DAY] = 0
            curDate[Calendar.MINUTE] = 0
            curDate[Calendar.SECOND] = 0
            curDate[Calendar.MILLISECOND] = 0
            val fileDate = Calendar.getInstance()
            fileDate.time = date
            fileDate[Calendar.HOUR_OF_DAY] = 0
            fileDate[Calendar.MINUTE] = 0
            fileDate[Calendar.SECOND] = 0
            fileDate[Calendar.MILLISECOND] = 0
            // Negative when the file is older than today: two days back gives -172800000 ms.
            val diff = fileDate.timeInMillis - curDate.timeInMillis
            // Long division truncates toward zero, so -172800000 ms becomes -2, and any gap
            // shorter than 24 hours becomes 0.
            val day = diff / 1000 / 3600 / 24
            (UnifiedLogger.delegate.p as LogPrinter).w(
                logger.tag, "file has existed for %d days", day
            )
            // 至此，文件的日期与当前日期已转换到同一个时刻0点0分0秒，现在可以通过除以毫秒数看差距相差的天数了
            // 故： curDate.getTimeInMillis()-fileDate.getTimeInMillis()>1000*3600*24 即已超过1天
            if (day < 0 && abs(day) > 0) {
                // Reached only for day -1 or lower; day 0 and positive values keep the file.
                isOverdue = true
            }
            if (isOverdue) {
                LogFileManager.deleteFile(file)
            }
        }
    }
}
