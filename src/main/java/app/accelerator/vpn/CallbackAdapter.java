/*
 * Gathers many unrelated callback bodies in one class. Each constructor stores the captured target
 * and a fixed kind number picked by the target's type. Each interface method casts target to the
 * type its body needs, switching on kind where one method serves several targets. The bodies post
 * a gzipped JSON log batch over HTTP, group cursor rows into per-id sets, record and report the
 * VPN permission result, finish crash-report tasks and latches, map download error codes to
 * results, and forward to stores and schedulers. Calling a method on an instance built for another
 * target type fails with ClassCastException at the cast.
 */
package app.accelerator.vpn;

import android.app.Activity;
import android.database.Cursor;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import co.zalderia.app.customview.CustomSwitchView;
import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.net.HttpErrorCode;
import co.zalderia.app.net.HttpResultCallback;
import co.zalderia.app.net.HttpTask;
import co.zalderia.app.proxyapp.ProxyAppActivity;

import com.alibaba.fastjson.JSONObject;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.LogResponse;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.tencent.mmkv.MMKV;

import app.report.StatFacade;
import app.settings.AppCache;
import app.update.UpgradeDownloader;
import analytics.Analytics;
import crashreport.CrashReportHolder;
import crashreport.ExecutorHolder;
import encoding.ColumnMap;
import tasks.Completion;
import tasks.TaskListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import cct.CctBackend;
import cctresponse.CctResponseBody;
import events.Event;
import app.core.AppDataStore;
import logging.Logger2;
import logholder.LogHolder;
import transportlog.TransportLogger;
import scheduling.EventDispatcher;
import scheduling.SyncManager;
import encoder.TransportEncoder;
import eventstore.DataProvider;
import eventstore.DataSource;
import eventstore.DataStore;
import sync.ChannelHolder;
import jsonencoder.JsonEncoder;
import provider.Future;
import provider.Subscriber;
import nativecomponent.ResultHolder;
import nativecomponent.ResultValue;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import java.util.function.Function;
import rx.functions.Action1;
import kotlin.Lazy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Fused callback helpers (shared state in [target], per-site behavior in [kind]).
public final class CallbackAdapter implements ActivityResultCallback, HttpClientManager.Callback, CustomSwitchView.SwitchListener,
        Function, ChannelHolder.Listener, Action1, Completion, Subscriber.Listener, TaskListener {

    // Selects which callback body runs.
    public final int kind;

    // The captured object the selected callback works on.
    public final Object target;

    /**
     * Copies the future's value into the holder's reference; the value must be a ResultValue or
     * null, otherwise the cast throws.
     */
    @Override
    public void onAvailable(Future future) {
        ((ResultHolder) target).reference.set((ResultValue) future.get());
    }

    /**
     * Kind 4 posts one batched log request through the CctBackend target. Every other kind treats
     * the target as a Map and the input as a Cursor. Checked exceptions leave unchanged through
     * rethrow.
     */
    @Override
    public Object apply(Object input) {
        try {
        switch (kind) {
        case 4: {
            CctBackend _this = (CctBackend) target;
            CctBackend.CctRequest request = (CctBackend.CctRequest) input;
            Objects.requireNonNull(_this);
            TransportLogger.debug("CctTransportBackend", "Making request to: %s", request.url);
            // openConnection does not connect yet, so the request properties set below still take
            // effect; the connection is made when the output stream is first requested.
            HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
            // The connect timeout is fixed at 30,000 ms (30 s); the read timeout comes from the
            // backend instance.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(_this.readTimeout);
            connection.setDoOutput(true);
            // Redirects are not followed here so that 301, 302 and 307 replies reach the caller
            // with their Location, as handled after the status check.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"));
            // The gzip Content-Encoding matches the GZIPOutputStream wrapping below;
            // Accept-Encoding gzip is matched by the check on the reply's Content-Encoding before
            // parsing.
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            String apiKey = request.apiKey;
            // The key header is sent only when the request carries a key; a null key leaves it
            // out.
            if (apiKey != null) {
                connection.setRequestProperty("X-Goog-Api-Key", apiKey);
            }
            try {
                // Resources close in reverse order, so the GZIPOutputStream finishes and writes
                // its trailer before the connection stream closes, and the body is fully sent
                // before the status is read.
                try (OutputStream outputStream = connection.getOutputStream();
                        OutputStream gzippedOutputStream = new GZIPOutputStream(outputStream)) {
                    TransportEncoder encoder = _this.encoder;
                    BatchedLogRequest body = request.body;
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzippedOutputStream));
                    ((JsonEncoder) encoder).encode(body, writer);
                }
            } catch (ConnectException | UnknownHostException e) {
                // Both exceptions are IOException subclasses, so this clause must stay ahead of
                // the next one. In this order a host lookup or connect failure yields status 500
                // with no redirect and zero wait, while an encoding or other write failure yields
                // 400.
                TransportLogger.error("CctTransportBackend");
                return new CctBackend.CctResponse(500, null, 0L);
            } catch (EncodingException | IOException e) {
                TransportLogger.error("CctTransportBackend");
                return new CctBackend.CctResponse(400, null, 0L);
            }
            // The status is read only after the body is written; a failure here is not mapped to a
            // status code and leaves through rethrow.
            int statusCode = connection.getResponseCode();
            TransportLogger.debug("CctTransportBackend", "Status Code: %d", statusCode);
            TransportLogger.info("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
            TransportLogger.info("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
            // A missing Location header makes new URL throw, and that exception leaves apply
            // through rethrow.
            if (statusCode == 302 || statusCode == 301 || statusCode == 307) {
                String location = connection.getHeaderField("Location");
                return new CctBackend.CctResponse(statusCode, new URL(location), 0L);
            }
            // Any other non-200 status, such as 404 or 503, is returned at once with no redirect
            // and zero wait, and the reply body is never read.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return new CctBackend.CctResponse(statusCode, null, 0L);
            }
            CctBackend.CctResponse cctResponse;
            try (InputStream inputStream = connection.getInputStream()) {
                // The reply is decompressed only when its Content-Encoding says gzip; otherwise
                // the raw stream is parsed.
                InputStream inputStream2 = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    // Only nextRequestWaitMillis is kept from the parsed body; the parser result
                    // must be a CctResponseBody or the cast throws.
                    long nextRequestWaitMillis = ((CctResponseBody) LogResponse.fromJson(new BufferedReader(new InputStreamReader(inputStream2)))).nextRequestWaitMillis;
                    cctResponse = new CctBackend.CctResponse(statusCode, null, nextRequestWaitMillis);
                } catch (Throwable outerThrowable) {
                    if (inputStream2 != null) {
                        try {
                            inputStream2.close();
                        } catch (Throwable innerThrowable) {
                            outerThrowable.addSuppressed(innerThrowable);
                        }
                    }
                    throw outerThrowable;
                }
                if (inputStream2 != null) {
                    inputStream2.close();
                }
            }
            // Example: status 200 with a gzipped body whose wait is 60000 gives a response of 200,
            // no redirect URL and a 60000 ms wait.
            return cctResponse;
        }
        default: {
            // Reached by kind 11. Cursor column 0 is a long id, and columns 1 and 2 are the key
            // and value strings. Rows with the same id are added to one set, which is created the
            // first time that id appears. Example: rows (7,a,x), (7,b,y), (9,a,z) leave key 7
            // holding two entries and key 9 holding one.
            Map targetsMap = (Map) target;
            Cursor cursor = (Cursor) input;
            ColumnMap columnMap = DataStore.columns;
            // Iteration starts from the cursor's current position, and the cursor is not closed
            // here, so closing stays with the caller.
            while (cursor.moveToNext()) {
                long counterId = cursor.getLong(0);
                // The id is boxed to Long for both the lookup and the put, so map keys must be
                // Long for existing sets to be found.
                Set<DataStore.Entry> entries = (Set<DataStore.Entry>) targetsMap.get(counterId);
                if (entries == null) {
                    entries = new HashSet<>();
                    targetsMap.put(counterId, entries);
                }
                String key = cursor.getString(1);
                String value = cursor.getString(2);
                entries.add(new DataStore.Entry(key, value, null));
            }
            // The result lives in the map passed to the constructor; apply itself returns null.
            return null;
        }
        }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only RESULT_OK counts as granted; any other code, including a cancelled dialog, is recorded
     * as false. Each branch writes the flag under key_vpn_permission and reports a vpn_permission
     * event with is_open. It then passes the same Boolean to the helper's onResult.
     */
    @Override
    public void onActivityResult(Object object) {
        VpnPermissionHelper helper = (VpnPermissionHelper) target;
        ActivityResult activityResult = (ActivityResult) object;
        Intrinsics.checkNotNullParameter(helper, "this$0");
        Function1 function1 = null;
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            AppCache appCache = AppCache.INSTANCE;
            // The lazily created store may be null; then the flag is not saved, but the report and
            // callback still run.
            MMKV mmkv = (MMKV) ((Lazy) AppCache.configStore).getValue();
            if (mmkv != null) {
                mmkv.encode("key_vpn_permission", true);
            }
            Analytics analytics = Analytics.INSTANCE;
            JSONObject jsonObject = new JSONObject();
            Boolean bool = true;
            jsonObject.put("is_open", bool);
            StatFacade.reportJson("vpn_permission", jsonObject);
            Function1 onResult = helper.onResult;
            if (onResult == null) {
                onResult = function1;
            }
            onResult.invoke(bool);
        } else {
            AppCache appCache = AppCache.INSTANCE;
            MMKV mmkv = (MMKV) ((Lazy) AppCache.configStore).getValue();
            if (mmkv != null) {
                mmkv.encode("key_vpn_permission", false);
            }
            Analytics analytics = Analytics.INSTANCE;
            JSONObject jsonObject = new JSONObject();
            Boolean bool = false;
            jsonObject.put("is_open", bool);
            StatFacade.reportJson("vpn_permission", jsonObject);
            Function1 onResult = helper.onResult;
            if (onResult == null) {
                onResult = function1;
            }
            onResult.invoke(bool);
        }
    }

    /**
     * Kind 14 returns true for a successful task, after trying to delete the report file, and
     * false for a failed one. The default branch, reached by the latch constructor's kind 15,
     * counts the latch down and returns null. Waiting threads proceed once the count reaches zero.
     */
    @Override
    public Object deleteCrashReport(Task task) {
        switch (kind) {
        case 14: {
            Objects.requireNonNull((CrashReportHolder) target);
            boolean enqueued;
            if (task.isSuccessful()) {
                CrashlyticsReportWithSessionId report = (CrashlyticsReportWithSessionId) task.getResult();
                report.getSessionId();
                File file = report.getReportFile();
                // Whether the file is deleted does not change the returned value.
                if (file.delete()) {
                    file.getPath();
                } else {
                    file.getPath();
                }
                enqueued = true;
            } else {
                task.getException();
                enqueued = false;
            }
            Boolean result = enqueued;
            return result;
        }
        default: {
            CountDownLatch latch = (CountDownLatch) target;
            ExecutorService executor = ExecutorHolder.executor;
            latch.countDown();
            return null;
        }
        }
    }

    /**
     * Handles a failure while fetching update info. It logs the throwable under the downloader
     * logger's tag, then reports a getInfoError with the throwable's message, which may be null.
     */
    @Override
    public void call(Object object) {
        UpgradeDownloader downloader = (UpgradeDownloader) target;
        Throwable throwable = (Throwable) object;
        Intrinsics.checkNotNullParameter(downloader, "this$0");
        Logger2 logger2 = downloader.getLogger();
        Objects.requireNonNull(logger2);
        LogHolder.logger.error(logger2.tag, throwable);
        StatFacade.reportUpdateError("getInfoError", throwable.getMessage());
    }

    /**
     * Kind 5 returns the provider's query result and kind 7 the source's load result, while kind 6
     * flushes the scheduler. The default, reached by kind 8, sends each pending event with the
     * argument 1 and returns null.
     */
    @Override
    public Object call() {
        switch (kind) {
        case 5: {
            DataProvider _this = (DataProvider) target;
            return _this.query();
        }
        case 6: {
            SyncManager _this = (SyncManager) target;
            _this.scheduler.flush();
            return null;
        }
        case 7: {
            DataSource _this = (DataSource) target;
            return _this.load();
        }
        default: {
            EventDispatcher _this = (EventDispatcher) target;
            for (Event event : _this.store.pendingEvents()) {
                _this.sender.send(event, 1);
            }
            return null;
        }
        }
    }

    /**
     * The live data is set before the MMKV write, so observers see the new value even when the
     * store is unavailable and server_select_global is left unchanged.
     */
    @Override
    public void onServerSelectChanged(boolean isChecked) {
        ProxyAppActivity this$0 = (ProxyAppActivity) target;
        boolean checked = isChecked;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getProxyLiveData().setValue(checked);
        AppDataStore appDataStore = AppDataStore.INSTANCE;
        MMKV mmkv = AppDataStore.getMmkv();
        if (mmkv != null) {
            mmkv.encode("server_select_global", checked);
        }
    }

    /**
     * Kind 16 ignores the container and returns an already completed task holding the captured
     * fetch response. The default, reached by kind 17, puts the installation token on the captured
     * connection and completes with null. HttpURLConnection rejects request properties once
     * connected, so this must run before the connection is opened.
     */
    @Override
    public Task prepareAuth(Object object) {
        switch (kind) {
        case 16: {
            ConfigFetchHandler.FetchResponse fetchResponse = (ConfigFetchHandler.FetchResponse) target;
            ConfigContainer container = (ConfigContainer) object;
            int[] backoffDurations = ConfigFetchHandler.BACKOFF_TIME_DURATIONS_IN_MINUTES;
            return Tasks.forResult(fetchResponse);
        }
        default: {
            HttpURLConnection connection = (HttpURLConnection) target;
            InstallationTokenResult installationAuthResult = (InstallationTokenResult) object;
            int[] backoffDurations = ConfigFetchHandler.BACKOFF_TIME_DURATIONS_IN_MINUTES;
            connection.setRequestProperty("X-Goog-Firebase-Installations-Auth", installationAuthResult.getToken());
            return Tasks.forResult(null);
        }
        }
    }

    /**
     * A null error text becomes an empty string before mapping. Codes at or above the enum size
     * are read as HTTP or server codes, with every 2xx folded to 200. So 204 gives eSuccessful,
     * 408 and 504 give eNetworkTimeOut, and 20001 to 20003 give the three authentication results.
     * Anything else gives eNone.
     */
    public void onResult(int downloaderErrorCode, String downloaderError, String url, HttpClientManager.ResponseInfo info) {
        HttpTask task = (HttpTask) target;
        Objects.requireNonNull(task);
        if (downloaderError == null) {
            downloaderError = "";
        }
        HttpErrorCode[] codes = HttpErrorCode.values();
        HttpResultCallback.HttpDownloaderResult result;
        String message;
        // Small codes index the native error enum; larger ones are HTTP or server status codes.
        if (downloaderErrorCode < 0) {
            result = HttpResultCallback.HttpDownloaderResult.eNone;
            message = downloaderError;
        } else if (downloaderErrorCode < codes.length) {
            // Error codes in this range are enum ordinals, so reordering HttpErrorCode changes
            // which result each code maps to.
            switch (codes[downloaderErrorCode]) {
            case SUCCESS:
                result = HttpResultCallback.HttpDownloaderResult.eSuccessful;
                message = downloaderError;
                break;
            case ERR_CONNECT:
                result = HttpResultCallback.HttpDownloaderResult.eNetworkFailure;
                // A connect failure replaces the error text with "404", and a continuing connect
                // timeout replaces it with "504"; every other case keeps the text.
                message = "404";
                break;
            case ERR_CONNECT_TIMEOUT_CONTINUE:
                result = HttpResultCallback.HttpDownloaderResult.eNetworkTimeOut;
                message = "504";
                break;
            case ERR_CONNECT_TIMEOUT:
                result = HttpResultCallback.HttpDownloaderResult.eNetworkTimeOut;
                message = downloaderError;
                break;
            case ERR_PORT:
            case ERR_SOCKET:
            case ERR_REKEY_CONTINUE:
            case ERR_RESEND:
                result = HttpResultCallback.HttpDownloaderResult.eNativeError;
                message = downloaderError;
                break;
            case ERR_SSL_HANDSHAKE:
                result = HttpResultCallback.HttpDownloaderResult.eSSLHandshake;
                message = downloaderError;
                break;
            default:
                result = HttpResultCallback.HttpDownloaderResult.eNone;
                message = downloaderError;
                break;
            }
        } else {
            // Example: 201 becomes 200 and maps to eSuccessful; 404 stays 404 and maps to eNone.
            int code = downloaderErrorCode >= 200 && downloaderErrorCode < 300 ? 200 : downloaderErrorCode;
            switch (code) {
            case 200:
                result = HttpResultCallback.HttpDownloaderResult.eSuccessful;
                break;
            case 408:
            case 504:
                result = HttpResultCallback.HttpDownloaderResult.eNetworkTimeOut;
                break;
            case 20001:
                result = HttpResultCallback.HttpDownloaderResult.eAuthenNeed;
                break;
            case 20002:
                result = HttpResultCallback.HttpDownloaderResult.eAuthenInvalid;
                break;
            case 20003:
                result = HttpResultCallback.HttpDownloaderResult.eAuthenInvalidUserid;
                break;
            default:
                result = HttpResultCallback.HttpDownloaderResult.eNone;
                break;
            }
            message = downloaderError;
        }
        // The task receives the unfolded code, so 201 is reported as 201 with eSuccessful. It gets
        // both its own url and the url from the callback.
        task.reportResponse(downloaderErrorCode, result, task.url, message, url, info);
    }

    /**
     * Each constructor fixes kind from the target's type. The switches in apply,
     * deleteCrashReport, call and prepareAuth rely on these numbers, so a changed number must be
     * matched in those cases.
     */
    public CallbackAdapter(HttpTask target) {
        kind = 1;
        this.target = target;
    }

    public CallbackAdapter(ProxyAppActivity target) {
        kind = 2;
        this.target = target;
    }

    public CallbackAdapter(ConfigFetchHandler.FetchResponse target) {
        kind = 16;
        this.target = target;
    }

    public CallbackAdapter(ResultHolder target) {
        kind = 13;
        this.target = target;
    }

    public CallbackAdapter(UpgradeDownloader target) {
        kind = 3;
        this.target = target;
    }

    public CallbackAdapter(CrashReportHolder target) {
        kind = 14;
        this.target = target;
    }

    /**
     * Kind 17 reaches the token-header default branch of prepareAuth.
     */
    public CallbackAdapter(HttpURLConnection target) {
        kind = 17;
        this.target = target;
    }

    /**
     * Kind 11 reaches the cursor-grouping default branch of apply.
     */
    public CallbackAdapter(Map target) {
        kind = 11;
        this.target = target;
    }

    /**
     * Kind 15 reaches the latch default branch of deleteCrashReport.
     */
    public CallbackAdapter(CountDownLatch target) {
        kind = 15;
        this.target = target;
    }

    public CallbackAdapter(CctBackend target) {
        kind = 4;
        this.target = target;
    }

    public CallbackAdapter(VpnPermissionHelper target) {
        kind = 0;
        this.target = target;
    }

    public CallbackAdapter(SyncManager target) {
        kind = 6;
        this.target = target;
    }

    /**
     * Kind 8 reaches the event-sending default branch of call.
     */
    public CallbackAdapter(EventDispatcher target) {
        kind = 8;
        this.target = target;
    }

    public CallbackAdapter(DataSource target) {
        kind = 7;
        this.target = target;
    }

    public CallbackAdapter(DataProvider target) {
        kind = 5;
        this.target = target;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
