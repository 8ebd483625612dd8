/*
 * Builds and configures the OkHttp clients for the app's API calls and turns their outcomes into
 * Callback results. prepareRequest stamps each outgoing Request.Builder with device, app, user and
 * per-request id headers, filling several cached AtomicReference values on first use. getClient
 * lazily builds one of two cached clients, one with a pinned certificate. On completion,
 * doOnFailure maps an IOException to an HttpErrorCode ordinal. doOnResponse reads the body through
 * decompressBody, decodes it as UTF-8, and decrypts it when the response carries an AES-KEY
 * header, before handing the result to the callback with a ResponseInfo taken from the response.
 */
package co.zalderia.app.net;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import logholder.LogFacade;

import app.channel.ChannelManager;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.repository.entities.http.UserBean;

import com.dalbemex.ToolKit;
import com.tencent.mmkv.MMKV;

import app.device.MidProvider;

import exchange.ExchangeHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.net.ssl.SSLHandshakeException;

import logholder.LogHolder;
import logging.Logger2;
import logsink.LogSink;

import org.json.JSONObject;


import app.report.StatFacade;

import security.ClientPolicy;
import security.CryptoReporter;
import security.SslFactory;

import app.settings.AppCache;

import app.nettest.JsonUtil;
import app.nettest.LanguageUtil;
import app.nettest.PinyinUtil;
import app.nettest.StringUtil;
import app.nettest.SystemUtil;
import app.nettest.TimeZoneHolder;

import app.accelerator.vpn.CallbackAdapter;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClientManager {

    /**
     * Metadata about one exchange that is handed to Callback.onResult; string fields hold the text
     * "null" rather than a Java null when a value is absent.
     */
    public static class ResponseInfo {
        /**
         * Shared fallback that doOnFailure always uses, and that fromResponse returns when reading
         * the response throws.
         */
        public static final ResponseInfo UNKNOWN = new ResponseInfo("null", "unknown", "null", "null", false, -1);

        public ResponseInfo(String source, String url, String serverAddr,
                            String requestId, boolean loggedIn, int statusCode) {
            this.source = source;
            this.url = url;
            this.serverAddr = serverAddr;
            this.requestId = requestId;
            this.loggedIn = loggedIn;
            this.statusCode = statusCode;
        }

        /**
         * Reads all fields from the response and its originating request, swallowing and logging
         * any exception so callers always get a non-null value.
         */
        public static ResponseInfo fromResponse(String source, Response response) {
            try {
                // The url field is filled with the protocol name, for example "http/1.1" or "h2",
                // not with the request URL.
                String url = response.protocol().toString();
                String serverAddr = response.header("x-server-addr");
                if (serverAddr == null) {
                    serverAddr = "null";
                }
                // This is the id that prepareRequest generated, so it links the result to the
                // request that was sent.
                String requestId = response.request().header("X-REQID");
                // True when the request carried a non-empty X-TOKEN header, which prepareRequest
                // fills from the stored user record.
                boolean loggedIn = !StringUtil.isEmpty(response.request().header("X-TOKEN"));
                int statusCode = response.code();
                return new ResponseInfo(source == null ? "null" : source,
                    url == null ? "null" : url,
                    serverAddr,
                    requestId == null ? "null" : requestId,
                    loggedIn,
                    statusCode);
            } catch (Exception e) {
                LogHolder.backend.c(LOG.tag, e);
            }
            return UNKNOWN;
        }

        /**
         * Not final, unlike the other fields, and starts at -1 until the constructor sets it.
         */
        public int statusCode = -1;
        public final String source;
        public final String url;
        public final String serverAddr;
        public final String requestId;
        public final boolean loggedIn;
    }

    /**
     * Receives either an HTTP status code or, from doOnFailure, an HttpErrorCode ordinal in the
     * same code parameter.
     */
    public static interface Callback {
        void onResult(int code, String content, String url, ResponseInfo info);
    }

    public static Logger2 LOG = Logger2.create(HttpClientManager.class.getName());
    /** LOG under the name HttpRequester uses. */
    public static Logger2 log = LOG;
    /**
     * Cached client without certificate pinning, built on first getClient(false).
     */
    public OkHttpClient lenientClient;
    /**
     * Cached client with the pinned certificate, built on first getClient(true).
     */
    public OkHttpClient secureClient;

    public static HttpClientManager instance = new HttpClientManager();

    /**
     * Starts at a placeholder that prepareRequest treats as unset and replaces with the value from
     * MidProvider.getMid.
     */
    public static final AtomicReference<String> pcId = new AtomicReference<>("notxcid");
    public static final AtomicReference<String> appVersion = new AtomicReference<>("");
    public static final AtomicReference<String> channel = new AtomicReference<>("");
    public static final AtomicReference<String> userAgent = new AtomicReference<>("");
    public static final AtomicReference<String> osName = new AtomicReference<>("");
    public static final AtomicReference<String> deviceModel = new AtomicReference<>("");

    static {
        new AtomicReference<>("");
    }

    /**
     * Classes are compared by exact name, so a subclass of SocketTimeoutException or
     * SSLHandshakeException takes the generic ERR_NONE branch. A null exception gives empty
     * strings in both text arguments. The url is only logged, not passed on.
     */
    public static void doOnFailure(HttpClientManager manager, IOException e, String url, Callback callback) {
        LogFacade backend = LogHolder.backend;
        ((LogSink) backend.p).warn(LOG.tag, "doOnFailure url = %s", new Object[]{url});
        ((LogSink) backend.p).error(LOG.tag, "doOnFailure e=%s", new Object[]{e});
        if (callback != null) {
            if (e != null && SocketTimeoutException.class.getName().equals(e.getClass().getName())) {
                ((CallbackAdapter) callback).onResult(HttpErrorCode.ERR_CONNECT_TIMEOUT.ordinal(),
                    e.toString(), e.toString(), ResponseInfo.UNKNOWN);
            } else if (e != null && SSLHandshakeException.class.getName().equals(e.getClass().getName())) {
                ((CallbackAdapter) callback).onResult(HttpErrorCode.ERR_SSL_HANDSHAKE.ordinal(),
                    e.toString(), e.toString(), ResponseInfo.UNKNOWN);
            } else {
                ((CallbackAdapter) callback).onResult(HttpErrorCode.ERR_NONE.ordinal(),
                    e == null ? "" : e.toString(), e != null ? e.toString() : "", ResponseInfo.UNKNOWN);
            }
        }
    }

    /**
     * Every path that reaches the callback passes the HTTP status code, and the third argument is
     * always empty. Content is empty for a non-2xx status, an unreadable body or an undecodable
     * body. With an AES-KEY header it is the decrypted text, or empty on a JSON key error, or null
     * when decryption returns null.
     */
    public static void doOnResponse(HttpClientManager manager, Response response, String url, Callback callback) {
        if (callback != null) {
            int code = response.code();
            LogFacade backend = LogHolder.backend;
            ((LogSink) backend.p).warn(LOG.tag, "doOnResponse code = %d; url = %s", new Object[]{code, url});
            ResponseBody body = response.body();
            String source;
            // The IP is only known when the client's body wrapper recorded it; otherwise the
            // source is the text "null".
            if (body instanceof HttpClientFactory.ResponseBodyWrapper) {
                source = ((HttpClientFactory.ResponseBodyWrapper) body).ip;
            } else {
                source = "null";
            }
            if (!response.isSuccessful()) {
                ((CallbackAdapter) callback).onResult(code, "", "", ResponseInfo.fromResponse(source, response));
                return;
            }
            // Consumes the body stream, so the body cannot be read again after this call.
            byte[] bytes = manager.decompressBody(response);
            if (bytes == null) {
                ((CallbackAdapter) callback).onResult(code, "", "", ResponseInfo.fromResponse(source, response));
                return;
            }
            String content;
            try {
                content = new String(bytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogHolder.backend.c(LOG.tag, e);
                content = null;
            }
            if (content == null) {
                ((CallbackAdapter) callback).onResult(code, "", "", ResponseInfo.fromResponse(source, response));
                return;
            }
            String secretKey = response.header("AES-KEY");
            // An absent or empty AES-KEY header means the body is plain text and is passed through
            // unchanged.
            if (!StringUtil.isEmpty(secretKey)) {
                ((LogSink) backend.p).warn(LOG.tag, "doOnResponse secretKey=%s", new Object[]{"***"});
                // The header value is turned into the actual key by the toolkit; the key itself is
                // never logged, only masked.
                String decryptKey = ToolKit.getInstance(AcceleratorApplication.instance).getDecryptKey(secretKey);
                // a key that parses as JSON is an error report from the toolkit
                boolean isErrorJson = false;
                if (decryptKey != null && decryptKey.length() != 0) {
                    try {
                        // org.json only accepts a JSON object here, so a plain key string throws
                        // and leaves isErrorJson false.
                        new JSONObject(decryptKey);
                        isErrorJson = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isErrorJson) {
                    com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                    object.put("error", decryptKey);
                    StatFacade.reportEvent("toolkit_decrypt_error", object);
                    content = "";
                } else {
                    // A null key from getDecryptKey also reaches this branch and is passed to
                    // decrypt as is.
                    String decrypted = ToolKit.getInstance(AcceleratorApplication.instance).decrypt(content, decryptKey);
                    if (decrypted == null) {
                        CryptoReporter.LOG.info("reportRc4DecrypFailureL" + ":" + content);
                    }
                    content = decrypted;
                }
                if (content == null) {
                    LogHolder.backend.c(LOG.tag, "decryption error!");
                }
            }
            ((CallbackAdapter) callback).onResult(code, content, "", ResponseInfo.fromResponse(source, response));
        }
    }

    /**
     * Keeps ASCII letters, digits, whitespace and the characters - _ . * : and drops the rest. For
     * example "Galaxy S10+ (5G)" becomes "Galaxy S10 5G". Null yields an empty string.
     */
    public static String sanitizeHeaderValue(String str) {
        if (str == null) {
            return "";
        }

        // Removes characters that are not allowed in header values
        String regExp = "[^0-9a-zA-Z\\s\\-_.*:]";
        str = str.replaceAll(regExp, "");
        return str;
    }

    /**
     * Regenerates when the cache is empty or lacks the expected prefix; otherwise returns the
     * cached string. Brand and model are converted to pinyin and then sanitized so they are valid
     * header text.
     */
    public static String getUserAgent() {
        if (StringUtil.isEmpty(userAgent.get()) || !userAgent.get().startsWith("acmenet")) {
            LogHolder.backend.l(LOG.tag, "getUserAgent gen User-Agent");
            Locale defaultLocale = AcceleratorApplication.instance.getResources().getConfiguration().locale;
            String deviceBrand = sanitizeHeaderValue(PinyinUtil.toPinyin(Build.BRAND));
            String deviceModel = sanitizeHeaderValue(PinyinUtil.toPinyin(Build.MODEL));
            String androidRelease = sanitizeHeaderValue(Build.VERSION.RELEASE);

            // Produces for example "(Brand Model; Android 13; en_US)" from the brand, model,
            // release and locale.
            String deviceInfo = String.format("(%s; %s; %s)","" +
                deviceBrand + " " + deviceModel,
                "Android " + androidRelease,
                defaultLocale.getLanguage() + "_" + defaultLocale.getCountry());
            String appVersion = getAppVersion();
            String[] verArray = appVersion.split("\\.");
            // A version name that does not split into exactly four dot-separated parts leaves the
            // cached value untouched, which may be an empty string.
            if (verArray.length != 4) {
                return userAgent.get();
            }
            boolean checkv0 = verArray[0] != null && !"".equals(verArray[0]);
            boolean checkv1 = verArray[1] != null && !"".equals(verArray[1]);
            boolean checkv2 = verArray[2] != null && !"".equals(verArray[2]);
            boolean checkv3 = verArray[3] != null && !"".equals(verArray[3]);
            boolean checkdeviceInfo = deviceInfo != null && !"".equals(deviceInfo);
            appVersion = String.format("%s.%s.%s",checkv0 ? verArray[0] : "0",checkv1 ? verArray[1] : "0",checkv2 ? verArray[2] : "0");
            userAgent.set(String.format("acmenet %s rv:%s %s",
                appVersion,
                checkv3 ? verArray[3] : "0",
                (checkdeviceInfo ? deviceInfo : ""))
            );
            return userAgent.get();
        }
        return userAgent.get();
    }

    /**
     * Reads the version name from the app package once and caches it; an empty result is looked up
     * again on the next call.
     */
    public static String getAppVersion() {
        String ver = appVersion.get();
        if (StringUtil.isEmpty(ver)) {
            ver = SystemUtil.getVersionName(AcceleratorApplication.instance);
            appVersion.set(ver);
        }
        return ver;
    }

    /**
     * Each header is set in its own try block, so a failure in one lookup is logged and skips only
     * that header. Every header is removed before it is added, so a builder reused across calls
     * carries one value per name rather than duplicates.
     */
    public static void prepareRequest(Request.Builder requestBuilder) {
        String headerValue;
        try {
            headerValue = pcId.get();
            // An empty value, a single space, the initial placeholder or a 32-character run of
            // zeros all count as unset and trigger a fresh lookup from MidProvider.
            if (StringUtil.isEmpty(headerValue) || headerValue.equals(" ") || headerValue.equals("notxcid") || headerValue.equals("00000000000000000000000000000000")) {
                setPcId(MidProvider.getMid(AcceleratorApplication.instance));
            }
        } catch (Exception e) {
            LOG.debug(Log.getStackTraceString(e));
        }

        //add Header here
        try {
            requestBuilder.removeHeader("X-DID");
            requestBuilder.addHeader("X-DID", SystemUtil.getAndroidId());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-MID", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-MID");
            requestBuilder.addHeader("X-MID", pcId.get());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-MID", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-TOKEN");
            // The token comes from the JSON user record in the user MMKV store. A missing store,
            // record, result or token id all fall back to an empty X-TOKEN, which ResponseInfo
            // reads as not logged in.
            MMKV mmkv = AppCache.userStore.getValue();
            String userJson = mmkv != null ? mmkv.decodeString("user", "") : null;
            UserBean bean = JsonUtil.INSTANCE.fromJson(userJson, UserBean.class);
            UserBean.Result result = (bean == null ? new UserBean() : bean).getResult();
            String tokenID;
            if (result == null || (tokenID = result.getTokenID()) == null) {
                tokenID = "";
            }
            requestBuilder.addHeader("X-TOKEN", tokenID);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-TOKEN", new Object[0]);
        }
        // The channel is refreshed from ChannelManager on every call. The check below asks again
        // only when that first answer was empty.
        String channelName = ChannelManager.getInstance().getChannel();
        channel.set(channelName);
        try {
            requestBuilder.removeHeader("X-CHANNEL");
            String channelValue = channel.get();
            if (StringUtil.isEmpty(channelValue)) {
                channelValue = ChannelManager.getInstance().getChannel();
                channel.set(channelValue);
            }
            requestBuilder.addHeader("X-CHANNEL", channelValue);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-CHANNEL", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-PRODUCT");
            requestBuilder.addHeader("X-PRODUCT", "acmenet_android" + "," + getAppVersion());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-PRODUCT", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-CLIENT");
            requestBuilder.addHeader("X-CLIENT", "acmenet");
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-CLIENT", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-VER");
            headerValue = getAppVersion();
            requestBuilder.addHeader("X-VER", headerValue);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-VER", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-OS");
            headerValue = osName.get();
            if (StringUtil.isEmpty(headerValue)) {
                headerValue = MidProvider.getOsVersion();
                osName.set(headerValue);
            }
            requestBuilder.addHeader("X-OS", headerValue);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-OS", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-MODEL");
            if (StringUtil.isEmpty(deviceModel.get())) {
                String pinyin = PinyinUtil.toPinyin(MidProvider.getDeviceModel());
                pinyin = sanitizeHeaderValue(pinyin);
                deviceModel.set(pinyin);
            }
            requestBuilder.addHeader("X-MODEL", deviceModel.get());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-MODEL", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-PLATFORM");
            requestBuilder.addHeader("X-PLATFORM", "Android");
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-PLATFORM", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-TIMEZONE");
            requestBuilder.addHeader("X-TIMEZONE", TimeZoneHolder.timeZoneId);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-TIMEZONE", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("User-Agent");
            requestBuilder.addHeader("User-Agent", getUserAgent());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader User-Agent", new Object[0]);
            // Clearing the cache makes the next call rebuild the User-Agent instead of reusing a
            // value that may have caused the failure.
            userAgent.set("");
        }

        try {
            requestBuilder.removeHeader("Referer");
            requestBuilder.addHeader("Referer", AcceleratorApplication.instance.getPackageName());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader Referer", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-LANG");
            requestBuilder.addHeader("X-LANG", LanguageUtil.getLanguageShort());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-LANG", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("OS-LANG");
            requestBuilder.addHeader("OS-LANG", Resources.getSystem().getConfiguration().locale.toString());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader OS-LANG", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-COUNTRY-ISO");
            requestBuilder.addHeader("X-COUNTRY-ISO", SystemUtil.getCountryIso());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-COUNTRY-ISO", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-INSTANCE-REF");
            // The instance reference header is sent only while ExchangeHolder holds an exchange;
            // otherwise the header stays removed.
            if (ExchangeHolder.exchange != null) {
                requestBuilder.addHeader("X-INSTANCE-REF", ExchangeHolder.exchange.getInstanceRef());
            }
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-INSTANCE-REF", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-ANDROID-ID");
            requestBuilder.addHeader("X-ANDROID-ID", SystemUtil.getAndroidId());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-ANDROID-ID", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("X-FB-INSTALL-ID");
            String fbId = AppCache.SystemPrefs.INSTANCE.getFirebaseInstallId();
            SystemUtil.logger.info("getFirebaseInstallId " + fbId);
            requestBuilder.addHeader("X-FB-INSTALL-ID", fbId);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-FB-INSTALL-ID", new Object[0]);
        }
        try {
            requestBuilder.removeHeader("ENC-VER");
            requestBuilder.addHeader("ENC-VER", "1");
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader ENC-VE", new Object[0]);
        }

        try {
            requestBuilder.removeHeader("X-REQID");
            // A fresh UUID per call; ResponseInfo.fromResponse reads it back from the request to
            // label the result.
            requestBuilder.addHeader("X-REQID", UUID.randomUUID().toString());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-REQID", new Object[0]);
        }
        // The String tag is a second, separate UUID, so it never equals the X-REQID value.
        requestBuilder.tag(String.class, UUID.randomUUID().toString());
    }

    public static void setPcId(String mid) {
        LOG.info("setPcId new pcid = " + mid + "; origin mPcId = " + pcId);
        pcId.set(mid);
    }

    /**
     * Each mode builds its client once and then returns the cached instance. If building throws,
     * null is returned and nothing is cached, so the next call tries again.
     */
    public OkHttpClient getClient(boolean secure) {
        if (secure) {
            if (secureClient != null) {
                return secureClient;
            }
        } else {
            if (lenientClient != null) {
                return lenientClient;
            }
        }

        OkHttpClient client = null;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // the API host's certificate is pinned; other hosts get OkHttp's checks (platform trust, host name)
            if (secure) {
                // Both the socket factory and the trust manager are made from the same bundled
                // certificate file, so only servers presenting that certificate chain pass the
                // handshake.
                builder.sslSocketFactory(SslFactory.fromCertificate("api.acmenet.example.cer"), SslFactory.trustManager("api.acmenet.example.cer"));
            }
            // Added as a network interceptor, so it runs for each network attempt with the live
            // connection; it receives this manager.
            builder.networkInterceptors().add(new IpAddressInterceptor(this));
            builder.dns(new ClientPolicy());
            // Connects give up after 10 seconds, reads and writes after 60 seconds. A timeout
            // reaches doOnFailure as a SocketTimeoutException.
            builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
            builder.readTimeout(60000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(60000, TimeUnit.MILLISECONDS);

            Dispatcher dispatcher = new Dispatcher();
            // Allows up to 64 concurrent calls overall and 60 to a single host, so nearly the
            // whole limit can go to the API host.
            dispatcher.setMaxRequestsPerHost(60);
            dispatcher.setMaxRequests(64);
            builder.dispatcher(dispatcher);
            // Keeps up to 10 idle connections, each for 5 minutes, before they are evicted.
            builder.connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));
            builder.connectionSpecs(HttpClientFactory.CONNECTION_SPECS);
            client = builder.build();
        } catch (Exception e) {
            LOG.debug(Log.getStackTraceString(e));
        }

        if (client != null) {
            if (secure) {
                secureClient = client;
            } else {
                lenientClient = client;
            }
        }
        return client;
    }



    /**
     * Returns the raw body, its inflated form when X-ENC is "G" in any case, or null when reading
     * or inflating fails. Any other or absent X-ENC value leaves the bytes as read.
     */
    public byte[] decompressBody(Response response) {
        byte[] body;
        try {
            body = response.body().bytes();
        } catch (IOException e) {
            return null;
        }

        // an X-ENC header of "G" marks a deflated body
        String encodingValue = response.header("X-ENC");
        if (encodingValue != null) {
            if (encodingValue.equalsIgnoreCase("G")) {
                // The default Inflater expects zlib-wrapped deflate data, header and checksum
                // included.
                Inflater decompresser = new Inflater();
                decompresser.reset();
                decompresser.setInput(body);
                // Sized to the compressed length as a starting guess; the stream grows as inflated
                // data exceeds it.
                ByteArrayOutputStream o = new ByteArrayOutputStream(body.length);
                try {
                    byte[] buf = new byte[1024];
                    // Inflates in 1 KB chunks until the end of the compressed stream is reached.
                    while (!decompresser.finished()) {
                        int i = decompresser.inflate(buf);
                        // a truncated or dictionary body would never finish: it fails
                        if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                            throw new DataFormatException("incomplete deflated body");
                        }
                        o.write(buf, 0, i);
                    }
                    body = o.toByteArray();
                }
                catch (Exception e) {
                    LOG.debug(Log.getStackTraceString(e));
                    body = null;
                }
                finally {
                    try {
                        o.close();
                    } catch (IOException e) {
                        LOG.debug(Log.getStackTraceString(e));
                    }
                }
                // Releases the Inflater's native memory on both the success and the failure path.
                decompresser.end();
                if (body == null) return null;
            }
        }
        return body;
    }
}
