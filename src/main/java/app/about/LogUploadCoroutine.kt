/*
 * Collects the app's log files, packs them into one zip and uploads it to Firebase Storage,
 * reporting to the about-screen model as it goes. Stage changes go through
 * AboutViewModel.updateCount with integer codes and the callback, while upload progress is posted
 * to model.state. Logs are flushed before zipping. Once the zip exists, the log appender is closed
 * and re-initialised, and a running service gets a broadcast after each step. The upload listeners
 * receive the zip file and the same LogUploadCallback, so later results reach the model through
 * it.
 */
package app.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.about.AboutViewModel
import co.zalderia.app.log.LoggerSpecter
import com.dalbemex.xlog.Log
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import logcenter.LogCenter
import logfile.LogFileManager
import app.about.LogUploadCallback
import logsink.LogSink as LogPrinter
import pathutil.PathUtils
import upload.PauseListenerAdapter
import upload.ProgressListenerAdapter
import upload.UploadCompleteListener
import upload.UploadFailureListener
import upload.UploadPauseHandler
import upload.UploadProgressHandler
import upload.UploadSuccessListener
import app.device.FileUtils
import app.device.MidProvider

/**
 * Implements a suspend function type, so an instance can be passed wherever a suspend
 * (CoroutineScope) -> Unit block is expected; the scope argument is not used.
 */
class LogUploadCoroutine(private val model: AboutViewModel, private val callback: (Int) -> Unit) :
    suspend (CoroutineScope) -> Unit {
   @Suppress("IntroduceWhenSubject")
   override suspend fun invoke(scope: CoroutineScope) {
      // Maps upload events to counter codes: onStart sends 3, success sends 4 then 1, and errors
      // send 5 then 1. A failed completion while model.count is 2 skips 5 and sends only 1.
      val logUploadCallback: LogUploadCallback = object : LogUploadCallback {
          override fun onComplete(success: Boolean) {
             when {
                success -> AboutViewModel.updateCount(model, 4, callback)
                model.count != 2 -> AboutViewModel.updateCount(model, 5, callback)
             }
             AboutViewModel.updateCount(model, 1, callback)
          }

         override fun onStart() {
             AboutViewModel.updateCount(model, 3, callback)
         }

         override fun onProgress(progress: Int) {
            // postValue lets progress arrive off the main thread, unlike a direct value
            // assignment.
            model.state.postValue(progress)
         }

         override fun onError(exception: Throwable?) {
             AboutViewModel.updateCount(model, 5, callback)
             AboutViewModel.updateCount(model, 1, callback)
         }
      }
        val logger = LogFileManager.logger
        val logDelegate = LogCenter.delegate
        (logDelegate.p as LogPrinter).printf(logger.tag, "path = %s,", LoggerSpecter.getLogLevel().toString())
        // Flushes buffered log output so the files listed next hold current content.
        AcceleratorApplication.instance.flushLog()
        AppCache.SystemPrefs.getLoggerDir()
        val logFilePath = LoggerSpecter.getFileLogPath()

        val fileList = LogFileManager.listLogFiles(logFilePath, "")
        // No log files means no zip folder is created; the upload is aborted through the callback.
        if (fileList.isEmpty()) {
         logDelegate.i(logger.tag, "no file to upload")
         LogFileManager.abortUpload(logUploadCallback)
      } else {
         val zipFolderPath = LoggerSpecter.getZipPath()
            (logDelegate.p as LogPrinter).printf(logger.tag, "zipFolder = %s", zipFolderPath)
         // A null zip path also aborts, and return ends the coroutine at once.
         if (zipFolderPath == null) {
            logDelegate.i(logger.tag, "no zip exist")
            LogFileManager.abortUpload(logUploadCallback)
            return
         }
         val zipFolder = File(zipFolderPath)
         if (!zipFolder.exists()) {
            zipFolder.mkdirs()
         }
         // The pattern gives 12 digits, two per field from year to second, so the name is mid_<12
         // digits>_log.zip.
         val zipReportTime = SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())
         val zipName = (MidProvider.getMid(AcceleratorApplication.instance) + "_" + zipReportTime.format(Date())
                + "_log.zip")
         val zipFile = PathUtils.join(zipFolderPath, zipName)
         // The files are listed again after the zip folder is ready; this second list is the one
         // that gets zipped.
         val fileLogList: List<String> = LogFileManager.listLogFiles(
            LoggerSpecter.getFileLogPath(),
            ""
         )

         (logDelegate.p as LogPrinter).printf(logger.tag, "zipName = %s,zipFile = %s", zipName, zipFile)
         // Set only after the loop and the closing block run; an IOException while opening the zip
         // or writing an entry leaves it false, which leads to onError.
         var createZipCheck = false
         val zippedFiles: MutableList<String> = ArrayList()
         if (fileLogList.size >= 1) {
            var zos: ZipOutputStream? = null
            var fis: FileInputStream? = null
            try {
               zos = ZipOutputStream(FileOutputStream(zipFile))
               // Entry names are relative to the log folder; duplicates are skipped
               for (file in fileLogList) {
                  try {
                     val srcFile = File(file)
                     if (!srcFile.exists()) {
                        logDelegate.i(FileUtils.logger.tag, "file not exist")
                     } else {
                        // Strips the log folder prefix; for example, folder /a/logs and file
                        // /a/logs/x.log give the entry /x.log.
                        val zipEntryName = srcFile.path.replace(LoggerSpecter.getFileLogPath(), "")
                        if (zippedFiles.contains(zipEntryName)) {
                            continue
                        }
                        fis = FileInputStream(srcFile)
                        zippedFiles.add(zipEntryName)
                        zos.putNextEntry(ZipEntry(zipEntryName))
                        val buf = ByteArray(1204)
                        // Copies in chunks: each read writes exactly len bytes, and the first read
                        // returning 0 or -1 ends the entry.
                        while (true) {
                           val len = fis.read(buf)
                           if (len > 0) {
                              zos.write(buf, 0, len)
                           }else break
                        }
                        zos.closeEntry()
                        fis.close()
                     }
                  } catch (e2: FileNotFoundException) {
                      val message = e2.message
                      FileUtils.logger.d("FileNotFoundException : $message")
                     if (message != null && message.endsWith("(Permission denied)")) {
                        FileUtils.deletePlayerFile(file, e2)
                     }
                  }
               }
               // An IOException while closing is only logged, and createZipCheck still becomes
               // true.
               try {
                   zos.closeEntry()
                   if (fis != null) {
                       fis.close()
                   }
                   zos.flush()
                   zos.close()
               } catch (ex: IOException) {
                   FileUtils.logger.d(ex.message)
               }
               createZipCheck = true
            } catch (ex: IOException) {
               FileUtils.logger.d(ex.message)
               FileUtils.logger.d("IOException : " + ex.message)
               try {
                  if (zos != null) {
                      zos.closeEntry()
                  }
                  if (fis != null) {
                      fis.close()
                  }
                  if (zos != null) {
                      zos.flush()
                  }
                  if (zos != null) {
                      zos.close()
                  }
               } catch (ex2: IOException) {
                   FileUtils.logger.d(ex2.message)
               }
            } catch (ex: Throwable) {
               try {
                  if (zos != null) {
                      zos.closeEntry()
                  }
                  if (fis != null) {
                      fis.close()
                  }
                  if (zos != null) {
                      zos.flush()
                      zos.close()
                  }
               } catch (ex2: IOException) {
                   FileUtils.logger.d(ex2.message)
               }
               throw ex
            }
         } else {
            logDelegate.i(FileUtils.logger.tag, "filePaths is empty")
         }
         if (createZipCheck) {
            logDelegate.i(logger.tag, "createZip success")
            val zip = File(zipFile)
            // The zip is checked on disk before the upload; if it is absent, the upload aborts
            // instead of starting.
            if (!zip.exists()) {
               logDelegate.i(logger.tag, "zipfile not exist")
               LogFileManager.abortUpload(logUploadCallback)
            } else{
                logUploadCallback.onStart()
                AcceleratorApplication.instance.flushLog()
                val application = AcceleratorApplication.instance
                // Closes the appender and re-initialises the logger. A running service gets key 49
                // after the close and key 50 after the re-init.
                Log.appenderClose()
                if (application.isServiceRunning()) {
                    sendServiceBroadcast(application, 49, "")
                }
                AcceleratorApplication.instance.initLogger()
                if (AcceleratorApplication.instance.isServiceRunning()) {
                    sendServiceBroadcast(AcceleratorApplication.instance, 50, "")
                }
                val zipUri: Uri = Uri.fromFile(zip)
                // The remote path is log/<yyMMdd in US locale>/<zip file name>, which groups
                // uploads by day.
                val childPath = "log" + File.separator + SimpleDateFormat(
                    "yyMMdd", Locale.US
                ).format(Date()) + File.separator + zipUri.lastPathSegment
                // putFile starts the upload asynchronously, so the listeners below fire after
                // invoke has returned.
                val uploadTask = FirebaseStorage.getInstance().reference.child(childPath).putFile(zipUri)
                // The success and failure listeners get both the zip file and the callback.
                // Progress reaches the callback through UploadProgressHandler.
                uploadTask.addOnSuccessListener(UploadSuccessListener(zip, logUploadCallback))
                uploadTask.addOnPausedListener(PauseListenerAdapter(UploadPauseHandler.INSTANCE))
                uploadTask.addOnCompleteListener(UploadCompleteListener.INSTANCE)
                uploadTask.addOnProgressListener(ProgressListenerAdapter(UploadProgressHandler(logUploadCallback)))
                uploadTask.addOnFailureListener(UploadFailureListener(zip, logUploadCallback))
            }
         } else {
            logDelegate.i(logger.tag, "createZip false")
            // Zip creation failed; onError sends codes 5 then 1.
            logUploadCallback.onError(ZipException())
         }
      }
   }

    /**
     * Any exception while building or sending the broadcast is printed and swallowed, so it does
     * not stop the upload.
     */
    private fun sendServiceBroadcast(ctx: Context, key: Int, content: String) {
        try {
            val intent = Intent()
            intent.action = "com.belvetec.ang.action.service"
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(ctx.applicationContext.packageName)
            intent.putExtra("key", key)
            intent.putExtra("content", content)
            ctx.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
