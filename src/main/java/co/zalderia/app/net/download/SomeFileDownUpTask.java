/*
 * Runs one HTTP file download or upload through a shared OkHttp client and reports progress and
 * outcome to a TaskListener. A task holds a TaskInfo with the URL, local names, the live Call and
 * an atomic state. When a request's tag is that TaskInfo, the client's network interceptor finds
 * the listener through it and wraps download bodies for progress, while uploads report progress
 * from FileRequestBody as it streams the file. cancel marks the state CANCEL before cancelling the
 * call, so onFailure, reading the earlier state, reports a user cancel rather than a network
 * error, then logs the result to analytics.
 */
package co.zalderia.app.net.download;

import android.os.Looper;

import analytics.Analytics;

import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.net.HttpErrorCode;
import co.zalderia.app.net.HttpResultCallback;
import co.zalderia.app.net.HttpTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import okhttp3.internal.Util;

import logging.Logger2;

import logholder.LogHolder;

import logsink.LogSink;

import tasks.TaskTypes;

import app.nettest.Pair;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SomeFileDownUpTask {
    public static Logger2 logger = Logger2.forName(SomeFileDownUpTask.class.getName());
    public static AtomicLong idCounter = new AtomicLong(0);
    public TaskInfo taskInfo;
    /** The same TaskInfo, under the name most callers use. */
    public TaskInfo info;
    /**
     * Millisecond timestamp that onFailure subtracts from System.currentTimeMillis() to give the
     * cost time passed to listeners and analytics.
     */
    public long startTime;

    /**
     * Any type other than 1 or 2 leaves all four name and path fields null; the TaskInfo state
     * starts at WAIT.
     */
    public SomeFileDownUpTask(int type, String url, String localFileName, String localFilePath) {
        info = taskInfo = new TaskInfo(type);
        taskInfo.url = url;
        // type 1 is a download, type 2 an upload
        if (type == 1) {
            taskInfo.downloadName = localFileName;
            taskInfo.downloadPath = localFilePath;
        } else if (type == 2) {
            taskInfo.uploadName = localFileName;
            taskInfo.uploadPath = localFilePath;
        }
    }

    public static TaskInfo getInfo(SomeFileDownUpTask task) {
        return task.taskInfo;
    }

    public static Logger2 getLogger() {
        return logger;
    }

    public static long getStartTime(SomeFileDownUpTask task) {
        return task.startTime;
    }

    public static AtomicLong getIdCounter() {
        return idCounter;
    }

    /**
     * Upload body that sends a whole file and leaves subclasses to decide what to do with
     * progress; its length is the file's size at the moment contentLength is called.
     */
    public static abstract class FileRequestBody extends RequestBody {
        public File file;

        public FileRequestBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.get("multipart/form-data");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        public abstract void onProgress(long bytesWritten, long contentLength, boolean done);

        // Streams the file into the sink, reporting progress after each chunk
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Source source = null;
            try {
                if (file == null) {
                    throw new IllegalArgumentException("file == null");
                }
                source = Okio.source(new FileInputStream(file));
                Buffer buf = new Buffer();
                long total = 0;
                long contentLength = contentLength();
                // Each read moves up to 8192 bytes into buf and sink.write drains exactly those
                // bytes, so buf is empty between chunks; a 20000-byte file could report 8192,
                // 16384, then 20000 with done false.
                for (long len; (len = source.read(buf, 8192L)) != -1; ) {
                    sink.write(buf, len);
                    total += len;
                    onProgress(total, contentLength, false);
                }

                // Called once more with the same total and done true, so a listener always gets a
                // final event; an empty file gets only (0, 0, true).
                onProgress(total, contentLength, true);
            } finally {
                // Closes the file stream whether the copy finishes or throws; an IOException still
                // propagates to OkHttp.
                Util.closeQuietly(source);
            }
        }
    }

    public static class TaskInfo {
        /**
         * Starts at WAIT; cancel sets CANCEL and onFailure sets END, and the atomic reference lets
         * those writes be seen across threads.
         */
        public AtomicReference<TaskState> state = new AtomicReference<>(TaskState.WAIT);

        public String url;
        public TaskListener listener;

        public int type;
        public String downloadName;
        public String downloadPath;
        public String uploadName;
        public String uploadPath;

        /**
         * cancel only cancels this when it is non-null; otherwise cancel just records the CANCEL
         * state.
         */
        public Call call;

        /** The form field name of an uploaded file. */
        public String fileKey = "file";

        /** The folder a download is saved in (downloadName). */
        public String getSavePath() {
            return downloadName;
        }

        /** The file an upload sends (uploadPath). */
        public String getFilePath() {
            return uploadPath;
        }

        public enum TaskState {
            WAIT, RUN, CANCEL, END;
        }

        public TaskInfo(int type) {
            this.type = type;
        }
    }

    /**
     * costTime is the milliseconds since the task's startTime, as onFailure computes it.
     */
    public interface TaskListener {

        void onProgress(String url, long bytesRead, long contentLength, boolean done);

        void onSuccess(String url, FileDownUpResultCode resultCode, String msg, long costTime);

        void onError(String url, FileDownUpResultCode resultCode, Exception e, long costTime);

        /** onError under the name the update download uses. */
        default void onComplete(String url, FileDownUpResultCode resultCode, Exception e, long costTime) {
            onError(url, resultCode, e, costTime);
        }
    }

    public enum FileDownUpResultCode {
        Success,// 0

        ErrorUserCancel,// 1
        ErrorParameter,// 2
        ErrorNetwork,// 3
        ErrorSocket,// 4
        ErrorTimeout,// 5
        ErrorOkHttp,// 6
        ErrorResponse,// 7
        ErrorWriteFile,// 8
        ErrorReadFile,// 9
        ErrorOther// 10
    }

    /**
     * Download body that passes type and length through to the real body and reads through a
     * DownloadProgressSource built around the real source.
     */
    public static abstract class ProgressResponseBody extends ResponseBody {

        public final ResponseBody delegate;
        public BufferedSource bufferedSource = null;

        public ProgressResponseBody(ResponseBody responseBody) {
            this.delegate = responseBody;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one buffered stream instead
            // of wrapping the delegate again.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new DownloadProgressSource(this, delegate.source()));
            }
            return bufferedSource;
        }

        protected abstract void onProgress(long bytesRead, long contentLength, boolean done);
    }

    public static OkHttpClient client = null;

    /** getClient under the name the update download uses. */
    public static OkHttpClient getOkHttpClient() {
        return getClient();
    }

    // Lazily builds the shared client; download responses get a progress-reporting body
    public static OkHttpClient getClient() {
        // Reuses the first client built; if building throws, the error is logged, null is returned
        // and client stays null, so the next call tries again.
        if (client != null) {
            return client;
        } else {
            try {
                // Build a new client
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                Interceptor NET_INTERCEPTOR = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Interceptor.Chain realChain = chain;
                        TaskInfo info = null;
                        Request request = realChain.request();
                        // Only requests where request.tag() returns a TaskInfo are tracked; anything
                        // else passes through unchanged.
                        if (request.tag() != null && request.tag() instanceof TaskInfo) {
                            info = (TaskInfo) request.tag();
                        }
                        // throw exception
                        Response originalResponse = realChain.proceed(request);

                        // Only downloads (type 1) with a TaskInfo tag get their body replaced;
                        // uploads and untagged requests return the network response as is.
                        if (info != null && info.type == 1) {
                            Response.Builder rb = originalResponse.newBuilder();
                            // info is assigned twice, so the anonymous class below cannot capture
                            // it; this single-assignment copy can.
                            TaskInfo i = info;
                            // new response
                            ProgressResponseBody body = new ProgressResponseBody(originalResponse.body()) {
                                @Override
                                protected void onProgress(long bytesRead, long contentLength, boolean done) {
                                    // The listener is read at each progress event, so one set
                                    // after the request starts still receives later updates.
                                    if (i.listener != null) {
                                        i.listener.onProgress(i.url, bytesRead, contentLength, done);
                                    }
                                }
                            };

                            return rb.body(body).build();
                        }

                        return originalResponse;
                    }
                };

                // As a network interceptor it runs for each request actually sent on the network,
                // including every redirect hop.
                builder.networkInterceptors().add(NET_INTERCEPTOR);

                int connectTimeout = 60;
                // Connects may take 60 seconds, and each read or write may wait up to 120 seconds.
                builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
                builder.readTimeout(120, TimeUnit.SECONDS);
                builder.writeTimeout(120, TimeUnit.SECONDS);

                // A dedicated dispatcher allowing 64 calls at once and 20 per host, so many files
                // from one server can move in parallel.
                Dispatcher dispatcher = new Dispatcher();
                dispatcher.setMaxRequestsPerHost(20);
                dispatcher.setMaxRequests(64);
                builder.dispatcher(dispatcher);

                client = builder.build();
                // return the client
                return client;

            } catch (Exception e) {
                ((LogSink) LogHolder.log.p).error(logger.tag, e, "getOkHttpClient", new Object[0]);
                return null;
            }

        }
    }

    /**
     * Sets CANCEL before cancelling so that onFailure, which reads the state first, reports
     * ErrorUserCancel.
     */
    public void cancel() {
        LogHolder.log.i(logger.tag, "cancel");
        TaskInfo info = getInfo(this);
        info.state.set(TaskInfo.TaskState.CANCEL);
        if (info.call != null) {
            // Off the main looper the call is cancelled directly; on it, the cancel is handed to
            // the client's dispatcher executor so the main thread does no socket work.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                info.call.cancel();
            } else {
                OkHttpClient client = SomeFileDownUpTask
                        .getClient();
                client.dispatcher().executorService().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the call may change or be cleared before the
                        // executor runs this.
                        if (info.call != null) {
                            info.call.cancel();
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps the failure both to a listener result code and to an HttpErrorCode ordinal for
     * analytics.
     */
    public static void onFailure(SomeFileDownUpTask parent, Call call,
                                 IOException e) {
        LogHolder.log.i(parent.logger.tag, "onFailure");
        TaskInfo taskInfo = getInfo(parent);
        if (taskInfo == null) {
            return;
        }
        // The earlier state is captured before END overwrites it, since a CANCEL set by cancel is
        // what tells a user cancel from a real failure.
        TaskInfo.TaskState preState = taskInfo.state.get();
        getInfo(parent).state.set(TaskInfo.TaskState.END);

        // error call
        int status =
                HttpErrorCode.ERR_CONNECT.ordinal();
        if (preState == TaskInfo.TaskState.CANCEL) {
            status =
                    HttpErrorCode.ERR_USER_CANCEL
                            .ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url,
                        FileDownUpResultCode.ErrorUserCancel, e,
                        System.currentTimeMillis() - parent.startTime);

        } else if (e != null
                && SocketTimeoutException.class.getName().equals(
                e.getClass().getName())) {
            // Exceptions are matched by exact class name, not instanceof, so subclasses fall
            // through to ErrorOkHttp; a ConnectException, though a SocketException, is caught by
            // its own branch before the socket one.
            status =
                    HttpErrorCode.ERR_CONNECT_TIMEOUT.ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorTimeout,
                        e, System.currentTimeMillis() - parent.startTime);

        } else if (e != null
                && ConnectException.class.getName().equals(
                e.getClass().getName())) {
            // Same ordinal as the default status, but the listener gets ErrorNetwork instead of
            // ErrorOkHttp.
            status =
                    HttpErrorCode.ERR_CONNECT.ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorNetwork, e,
                        System.currentTimeMillis() - parent.startTime);

        } else if (e != null
                && SocketException.class.getName()
                .equals(e.getClass().getName())) {
            status = HttpErrorCode.ERR_SOCKET.ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorSocket, e,
                        System.currentTimeMillis() - parent.startTime);
        } else {
            // Anything else, including subclasses of the types above, reaches the listener as
            // ErrorOkHttp while status keeps its ERR_CONNECT default.
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorOkHttp, e,
                        System.currentTimeMillis() - parent.startTime);
        }

        // Whichever branch ran, analytics gets the status ordinal, this text naming the task type,
        // the cost time and an UNKNOWN response info, after the listener has already been told.
        String err = "SomeFileDownUpTask onResponse type = "
                + TaskTypes.getName(getInfo(parent).type) + " code = -1 error = "
                + e.toString();
        // pair.first is the downloader result that HttpTask derives from status and err.
        Pair pair = HttpTask.toDownloaderResult(status, err);
        Analytics.instance.reportDownUpFile(status, taskInfo.url,
                (HttpResultCallback.HttpDownloaderResult) pair.first, err, "", System.currentTimeMillis() - parent.startTime,
                HttpClientManager.ResponseInfo.UNKNOWN);
    }
}
