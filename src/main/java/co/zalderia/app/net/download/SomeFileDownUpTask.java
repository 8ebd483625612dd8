package co.zalderia.app.net.download;

import android.os.Looper;

import analytics.Analytics;

import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.net.HttpNativeCall$Status$ERROR_CODE;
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

import jf.Buffer;
import jf.BufferedSink;
import jf.BufferedSource;
import jf.Okio;
import jf.RealBufferedSource;
import jf.Source;
import jf.m_2$b;

import af.Util;

import df.RealInterceptorChain;

import logging.Logger2;

import logholder.LogHolder;

import logsink.LogSink;

import types.TypeNames;

import app.nettest.Pair2;

import ze.Call;
import ze.Dispatcher;
import ze.Interceptor;
import ze.MediaType;
import ze.OkHttpClient;
import ze.RealCall;
import ze.Request;
import ze.RequestBody;
import ze.Response;
import ze.ResponseBody;

public final class SomeFileDownUpTask {
    public static Logger2 logger = Logger2.forName(SomeFileDownUpTask.class.getName());
    public static AtomicLong idCounter = new AtomicLong(0);
    public TaskInfo taskInfo;
    public long startTime;

    /**
     * Any type other than 1 or 2 leaves both the download and upload name and path null.
     */
    public SomeFileDownUpTask(int type, String url, String localFileName, String localFilePath) {
        taskInfo = new TaskInfo(type);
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

    /**
     * These static accessors are used by code that holds a task reference, such as onFailure.
     */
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

    public static abstract class FileRequestBody extends RequestBody {
        public File file;

        public FileRequestBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType b() {
            // This is the media type of the whole body, not of a form part.
            return MediaType.b("multipart/form-data");
        }

        @Override
        public long a() {
            return file.length();
        }

        public abstract void onProgress(long bytesWritten, long contentLength, boolean done);

        // Streams the file into the sink, reporting progress after each chunk
        @Override
        public void d(BufferedSink sink) throws IOException {
            Source source = null;
            try {
                if (file == null) {
                    throw new IllegalArgumentException("file == null");
                }
                source = Okio.d(new FileInputStream(file));
                Buffer buf = new Buffer();
                long total = 0;
                // contentLength is the file length taken before streaming, so total can differ
                // from it if the file changes size meanwhile.
                long contentLength = a();
                for (long len; (len = ((m_2$b) source).u(buf, 8192L)) != -1; ) {
                    sink.W(buf, len);
                    total += len;
                    onProgress(total, contentLength, false);
                }

                // This runs once after the loop, even when nothing was read, so listeners always
                // get exactly one done=true event.
                onProgress(total, contentLength, true);
            } finally {
                // Runs even when the null check threw and source is still null.
                Util.f(source);
            }
        }
    }

    public static class TaskInfo {
        /**
         * The state is atomic because cancel() may write it on one thread while onFailure reads
         * and overwrites it on another.
         */
        public AtomicReference<TaskState> state = new AtomicReference<>(TaskState.WAIT);

        public String url;
        public TaskListener listener;

        public int type;
        public String downloadName;
        public String downloadPath;
        public String uploadName;
        public String uploadPath;

        public Call call;

        public enum TaskState {
            WAIT, RUN, CANCEL, END;
        }

        public TaskInfo(int type) {
            this.type = type;
        }
    }

    public interface TaskListener {

        void onProgress(String url, long bytesRead, long contentLength, boolean done);

        void onSuccess(String url, FileDownUpResultCode resultCode, String msg, long costTime);

        void onError(String url, FileDownUpResultCode resultCode, Exception e, long costTime);
    }

    /**
     * The trailing numbers are the ordinals, so reordering the constants changes them.
     */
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
            // The wrapped source is created once and cached, so repeated source() calls share one
            // stream and one progress count.
            if (bufferedSource == null) {
                bufferedSource = new RealBufferedSource(new DownloadProgressSource(this, delegate.source()));
            }
            return bufferedSource;
        }

        protected abstract void onProgress(long bytesRead, long contentLength, boolean done);
    }

    public static OkHttpClient client = null;

    // Lazily builds the shared client; download responses get a progress-reporting body
    public static OkHttpClient getClient() {
        if (client != null) {
            return client;
        } else {
            try {
                // Build a new client
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                Interceptor NET_INTERCEPTOR = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        RealInterceptorChain realChain = (RealInterceptorChain) chain;
                        TaskInfo info = null;
                        Request request = realChain.f;
                        // Only requests where request.b() returns a TaskInfo are tracked; anything
                        // else passes through unchanged.
                        if (request.b() != null && request.b() instanceof TaskInfo) {
                            info = (TaskInfo) request.b();
                        }
                        // throw exception
                        Response originalResponse = realChain.b(request, realChain.b, realChain.c, realChain.d);

                        // Only downloads (type 1) get the progress-reporting body; uploads report
                        // progress from FileRequestBody.
                        if (info != null && info.type == 1) {
                            Response.Builder rb = new Response.Builder(originalResponse);
                            TaskInfo i = info;
                            // new response
                            rb.g = new ProgressResponseBody(originalResponse.u) {
                                @Override
                                protected void onProgress(long bytesRead, long contentLength, boolean done) {
                                    // The listener is read on every progress event, so it can be
                                    // attached or cleared after the call has started.
                                    if (i.listener != null) {
                                        i.listener.onProgress(i.url, bytesRead, contentLength, done);
                                    }
                                }
                            };

                            return rb.a();
                        }

                        return originalResponse;
                    }
                };

                builder.f.add(NET_INTERCEPTOR);

                // The connect timeout is 60 seconds; the two later settings use 120 seconds.
                int connectTimeout = 60;
                builder.a(connectTimeout, TimeUnit.SECONDS);
                builder.c(120, TimeUnit.SECONDS);
                builder.e(120, TimeUnit.SECONDS);

                Dispatcher dispatcher = new Dispatcher();
                dispatcher.f(20);
                dispatcher.e(64);
                builder.a = dispatcher;

                client = new OkHttpClient(builder);
                // return the client
                return client;

            } catch (Exception e) {
                ((LogSink) LogHolder.log.p).error(logger.tag, e, "getOkHttpClient", new Object[0]);
                // Callers get null when building the client fails.
                return null;
            }

        }
    }

    public void cancel() {
        LogHolder.log.i(logger.tag, "cancel");
        TaskInfo info = getInfo(this);
        // CANCEL is stored before the call is cancelled so that the resulting onFailure reads it
        // as its previous state and reports ErrorUserCancel.
        info.state.set(TaskInfo.TaskState.CANCEL);
        if (info.call != null) {
            // Off the main thread the call is cancelled directly; on the main looper the cancel is
            // handed to an executor taken from the shared client instead, and the call is read
            // again there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ((RealCall) info.call).a();
            } else {
                OkHttpClient client = SomeFileDownUpTask
                        .getClient();
                client.o.a().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (info.call != null) {
                            ((RealCall) info.call).a();
                        }
                    }
                });
            }
        }
    }

    public static void onFailure(SomeFileDownUpTask parent, Call call,
                                 IOException e) {
        LogHolder.log.i(parent.logger.tag, "onFailure");
        TaskInfo taskInfo = getInfo(parent);
        if (taskInfo == null) {
            return;
        }
        // The state is read before END is written; reading it afterwards would never see CANCEL.
        TaskInfo.TaskState preState = taskInfo.state.get();
        getInfo(parent).state.set(TaskInfo.TaskState.END);

        // error call
        int status =
                HttpNativeCall$Status$ERROR_CODE.ERR_CONNECT.ordinal();
        // A cancelled task is reported as a user cancel whatever exception ended it.
        if (preState == TaskInfo.TaskState.CANCEL) {
            status =
                    HttpNativeCall$Status$ERROR_CODE.ERR_USER_CANCEL
                            .ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url,
                        FileDownUpResultCode.ErrorUserCancel, e,
                        System.currentTimeMillis() - parent.startTime);

        } else if (e != null
                && SocketTimeoutException.class.getName().equals(
                e.getClass().getName())) {
            status =
                    HttpNativeCall$Status$ERROR_CODE.ERR_CONNECT_TIMEOUT.ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorTimeout,
                        e, System.currentTimeMillis() - parent.startTime);

        } else if (e != null
                && ConnectException.class.getName().equals(
                e.getClass().getName())) {
            status =
                    HttpNativeCall$Status$ERROR_CODE.ERR_CONNECT.ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorNetwork, e,
                        System.currentTimeMillis() - parent.startTime);

        } else if (e != null
                && SocketException.class.getName()
                .equals(e.getClass().getName())) {
            status = HttpNativeCall$Status$ERROR_CODE.ERR_SOCKET.ordinal();
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorSocket, e,
                        System.currentTimeMillis() - parent.startTime);
        } else {
            if (taskInfo.listener != null)
                taskInfo.listener.onError(taskInfo.url, FileDownUpResultCode.ErrorOkHttp, e,
                        System.currentTimeMillis() - parent.startTime);
        }

        // The code is always -1 here because no response was received.
        String err = "SomeFileDownUpTask onResponse type = "
                + TypeNames.toName(getInfo(parent).type) + " code = -1 error = "
                + e.toString();
        Pair2 pair = HttpTask.createResult(status, err);
        Analytics.instance.reportDownUpFile(status, taskInfo.url,
                (HttpResultCallback.HttpDownloaderResult) pair.first, err, "", System.currentTimeMillis() - parent.startTime,
                HttpClientManager.ResponseInfo.UNKNOWN);
    }
}
