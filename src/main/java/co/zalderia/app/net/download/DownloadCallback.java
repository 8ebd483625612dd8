/*
 * Handles the HTTP response for a file download. It writes the body to a uniquely named temporary
 * file, then renames that file to the final path and reports the outcome to the task's listener as
 * a success, a user cancel or an error code. Connection failures that produce no response are
 * passed to the static SomeFileDownUpTask.onFailure. All shared state is reached through
 * SomeFileDownUpTask's static accessors: the task info (url, listener, state, downloadName and
 * downloadPath), the start time used for elapsed durations, and a shared id counter that keeps
 * temporary names distinct. Unless the call was already cancelled on arrival, onResponse marks the
 * task END and records one analytics event before closing the response.
 */
package co.zalderia.app.net.download;

import android.text.TextUtils;

import analytics.Analytics;

import app.device.FileNameUtils;
import app.nettest.Pair;

import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.net.HttpResultCallback;
import co.zalderia.app.net.HttpTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import tasks.TaskTypes;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Keeps only the task reference and reads or updates everything else through SomeFileDownUpTask's
 * static accessors, so one callback instance serves exactly one task.
 */
public class DownloadCallback implements Callback {


    public final SomeFileDownUpTask task;

    public DownloadCallback(SomeFileDownUpTask task) {
        this.task = task;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // This method does no state or analytics work itself; the task class decides how a failure
        // before any response is reported.
        SomeFileDownUpTask.onFailure(task, call, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        {
            int code;
            String message;
            Pair<HttpResultCallback.HttpDownloaderResult, String> pe;
            FileOutputStream fos = null;
            InputStream is = null;

            // END is set when handling finishes; CANCEL is only compared against in the catch
            // blocks, to report an exception as a user cancel when the task was being cancelled.
            SomeFileDownUpTask.TaskInfo.TaskState end = SomeFileDownUpTask.TaskInfo.TaskState.END;
            SomeFileDownUpTask.TaskInfo.TaskState cancel = SomeFileDownUpTask.TaskInfo.TaskState.CANCEL;
            SomeFileDownUpTask.getLogger().trace("onResponse");
            // If the call already reports isCanceled() on arrival, the task ends as a user cancel before
            // anything is written. This early return also skips the analytics tracking at the end
            // of the method.
            if(SomeFileDownUpTask.getInfo(task) != null && call.isCanceled()){
                SomeFileDownUpTask.getInfo(task).state.set(end);
                if(SomeFileDownUpTask.getInfo(task).listener != null){
                    SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorUserCancel, new Exception("user cancel"), System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                }
                SomeFileDownUpTask.getLogger().info("userCancel the download task");
                // The response is closed before returning so that the connection is released even
                // though nothing is read.
                response.close();
                return;
            }

            if (response.isSuccessful()) {
                // A name is only derived when none was set. An existing downloadPath is kept as
                // given.
                if (SomeFileDownUpTask.getInfo(task) != null && TextUtils.isEmpty(SomeFileDownUpTask.getInfo(task).downloadPath)) {
                    String filename = "";
                    String data;
                    // Every header value is scanned for the literal prefix, not just
                    // Content-Disposition, and the first match wins. For example, attachment;
                    // filename="report.pdf" becomes "report.pdf" after the prefix is cut, then
                    // report.pdf once the quotes are removed.
                    for (int i = 0; i < response.headers().size(); ++i) {
                        data = response.headers().value(i);
                        if (!TextUtils.isEmpty(data) && data.startsWith("attachment; filename=")) {
                            filename = data.substring("attachment; filename=".length(), data.length());
                            filename = filename.replace("\"", "");
                            // getName keeps only the last path element, so a header name such as
                            // ../x/a.bin becomes a.bin; a bare "." or ".." is cleared and falls
                            // through to the URL-based name.
                            filename = new File(filename).getName();
                            if (".".equals(filename) || "..".equals(filename)) {
                                filename = "";
                            }
                            break;
                        }
                    }

                    if (TextUtils.isEmpty(filename)) {
                        filename = FileNameUtils.defaultName(SomeFileDownUpTask.getInfo(task).url);
                    }

                    SomeFileDownUpTask.getInfo(task).downloadPath = filename;
                }

                String path = "";
                // This ensures exactly one separator between the directory and the file name,
                // whether or not downloadName already ends with "/".
                if (SomeFileDownUpTask.getInfo(task).downloadName.endsWith("/")) {
                    path = path + SomeFileDownUpTask.getInfo(task).downloadName;
                } else {
                    path = SomeFileDownUpTask.getInfo(task).downloadName + "/";
                }

                // Example: downloadName /sdcard/dl and downloadPath a.pdf give /sdcard/dl/a.pdf.
                path = path + SomeFileDownUpTask.getInfo(task).downloadPath;
                // Temp file suffix must be strictly increasing across tasks
                long time = System.currentTimeMillis();
                // Under the counter's lock the timestamp is bumped past the last issued value and
                // stored. If the counter holds 1000 and the clock reads 1000, time becomes 1001,
                // so two downloads in the same millisecond never share a temporary name.
                synchronized (SomeFileDownUpTask.getIdCounter()) {
                    long id = SomeFileDownUpTask.getIdCounter().get();
                    while (time <= id) {
                        ++time;
                    }

                    SomeFileDownUpTask.getIdCounter().set(time);
                }
                // Example: /sdcard/dl/a.pdf_1001.down, which sits beside the target until the
                // rename.
                String temp = String.format("%s_%d.down", path, time);
                SomeFileDownUpTask.getLogger().debug("onResponse write to file : %s", temp);
                if (response.body() != null) {
                    try {
                        File file = new File(temp);
                        // The result of mkdirs is not checked; if the directory is still missing,
                        // the FileOutputStream constructor throws, and the catch blocks below
                        // report that error.
                        if (file.getParentFile() != null && !file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        is = response.body().byteStream();
                        fos = new FileOutputStream(temp);
                        byte[] buffer = new byte[8192];

                        int read;
                        // isCanceled() is checked after each 8 KiB chunk, so copying stops early.
                        while ((read = is.read(buffer)) != -1 && !call.isCanceled()) {
                            fos.write(buffer, 0, read);
                        }

                        // A cancel seen after the loop discards the partial file and reports
                        // ErrorUserCancel. The state is not set to CANCEL here; END is set after
                        // the catch blocks like on other paths.
                        if (call.isCanceled()) {
                            file = new File(temp);
                            if (file.exists()) {
                                file.delete();
                            }

                            if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorUserCancel, new Exception("user cancel"), System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                            }

                            SomeFileDownUpTask.getLogger().info("userCancel the download task");
                        } else {
                            // An existing file at the target is deleted first, because
                            // File.renameTo may fail when the destination already exists on some
                            // platforms.
                            File targetFile = new File(path);
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }

                            if (file.renameTo(targetFile)) {
                                if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                                    SomeFileDownUpTask.getInfo(task).listener.onSuccess(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.Success, path, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                                }

                                SomeFileDownUpTask.getLogger().info("download success for %s", new Object[]{path});
                            } else {
                                // A failed rename is reported as ErrorWriteFile; the temporary
                                // file is then removed in the finally block.
                                if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                                    SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorWriteFile, new Exception("rename file failure"), System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                                }

                                SomeFileDownUpTask.getLogger().warn("rename file failure name = %s", new Object[]{file.getName()});
                            }
                        }
                    } catch (SocketException socketException) {
                        // A socket error counts as a user cancel if the task's state is CANCEL or
                        // the message is exactly "Socket closed"; otherwise it is ErrorSocket.
                        if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                            if (SomeFileDownUpTask.getInfo(task).state.get() == cancel || "Socket closed".equals(socketException.getMessage())) {
                                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorUserCancel, socketException, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                            } else {
                                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorSocket, socketException, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                            }
                        }

                        SomeFileDownUpTask.getLogger().error(socketException, "onResponse");
                    } catch (SocketTimeoutException timeoutException) {
                        if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                            // Timeouts are always reported as ErrorTimeout, whatever the task's
                            // state.
                            SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorTimeout, timeoutException, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                        }

                        SomeFileDownUpTask.getLogger().error(timeoutException, "onResponse");
                    } catch (IOException ioException) {
                        if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                            // Other I/O errors, including failures writing the local file, become
                            // ErrorWriteFile unless the task was being cancelled.
                            if (SomeFileDownUpTask.getInfo(task).state.get() == cancel) {
                                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorUserCancel, ioException, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                            } else {
                                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorWriteFile, ioException, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                            }
                        }

                        SomeFileDownUpTask.getLogger().error(ioException, "onResponse");
                    } catch (Exception exception) {
                        if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                            // Any other exception is reported as ErrorOther, or as a user cancel
                            // while the task state is CANCEL.
                            if (SomeFileDownUpTask.getInfo(task).state.get() == cancel) {
                                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorUserCancel, exception, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                            } else {
                                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorOther, exception, System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                            }
                        }

                        SomeFileDownUpTask.getLogger().error(exception, "onResponse");
                    } finally {
                        // Each stream is closed in its own try block, so a failure closing the
                        // input still lets the output be flushed and closed.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception closeException) {
                                SomeFileDownUpTask.getLogger().error(closeException, "onResponse");
                            }
                        }

                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (Exception closeException) {
                                SomeFileDownUpTask.getLogger().error(closeException, "onResponse");
                            }
                        }
                        // A temp file not renamed into place (failed or cut short) is removed.
                        new File(temp).delete();
                    }
                } else {
                    SomeFileDownUpTask.getLogger().error("response is fail code = " + response.code());
                    // A successful status with no body is reported as ErrorResponse, yet the task
                    // still goes on to END and the analytics event.
                    if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                        SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorResponse, new Exception("response body is null"), System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
                    }
                }
            } else if (SomeFileDownUpTask.getInfo(task) != null && SomeFileDownUpTask.getInfo(task).listener != null) {
                // A non-2xx status is reported with the status code in the exception message, and
                // no file is created.
                SomeFileDownUpTask.getInfo(task).listener.onError(SomeFileDownUpTask.getInfo(task).url, SomeFileDownUpTask.FileDownUpResultCode.ErrorResponse, new Exception("response is fail code = " + response.code()), System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task));
            }

            // Every path that reaches this point ends the task and records one analytics event,
            // using the response's HTTP status as the code.
            if (SomeFileDownUpTask.getInfo(task) != null) {
                SomeFileDownUpTask.getInfo(task).state.set(end);
                code = response.code();
                message = "SomeFileDownUpTask onResponse type = " + TaskTypes.getName(SomeFileDownUpTask.getInfo(task).type) + " code = " + response.code();
                pe = HttpTask.toDownloaderResult(code, message);
                Analytics.eventTracker.track(code, SomeFileDownUpTask.getInfo(task).url, pe.getFirst(), message, "", System.currentTimeMillis() - SomeFileDownUpTask.getStartTime(task), HttpClientManager.ResponseInfo.fromResponse(null, response));
            }
            // Closing here releases the connection on every path that did not return early.
            response.close();

        }
    }
}
