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
import java.util.zip.Inflater;

import javax.net.ssl.SSLHandshakeException;

import logholder.LogHolder;
import logging.Logger2;
import logsink.LogSink;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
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

import ze.c0_2;
import ze.d0_2;
import ze.i_2;
import ze.l_2;
import ze.w_2;
import ze.y_2;

public class HttpClientManager {

    public static class ResponseInfo {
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

        public static ResponseInfo fromResponse(String source, c0_2 response) {
            try {
                String url = response.p.toString();
                String serverAddr = response.t.c("x-server-addr");
                if (serverAddr == null) {
                    serverAddr = "null";
                }
                String requestId = response.o.c.c("X-REQID");
                boolean loggedIn = !StringUtil.isEmpty(response.o.c.c("X-TOKEN"));
                int statusCode = response.q;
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

        public int statusCode = -1;
        public final String source;
        public final String url;
        public final String serverAddr;
        public final String requestId;
        public final boolean loggedIn;
    }

    public static interface Callback {
    }

    public static Logger2 LOG = Logger2.create(HttpClientManager.class.getName());
    public w_2 lenientClient;
    public w_2 secureClient;

    public static HttpClientManager instance = new HttpClientManager();

    public static final AtomicReference<String> pcId = new AtomicReference<>("notxcid");
    public static final AtomicReference<String> appVersion = new AtomicReference<>("");
    public static final AtomicReference<String> channel = new AtomicReference<>("");
    public static final AtomicReference<String> userAgent = new AtomicReference<>("");
    public static final AtomicReference<String> osName = new AtomicReference<>("");
    public static final AtomicReference<String> deviceModel = new AtomicReference<>("");

    static {
        new AtomicReference<>("");
    }

    public static void doOnFailure(HttpClientManager manager, IOException e, String url, Callback callback) {
        LogFacade backend = LogHolder.backend;
        ((LogSink) backend.p).warn(LOG.tag, "doOnFailure url = %s", new Object[]{url});
        ((LogSink) backend.p).error(LOG.tag, "doOnFailure e=%s", new Object[]{e});
        if (callback != null) {
            if (e != null && SocketTimeoutException.class.getName().equals(e.getClass().getName())) {
                ((CallbackAdapter) callback).onResult(HttpNativeCall.Status.ERROR_CODE.ERR_CONNECT_TIMEOUT.ordinal(),
                    e.toString(), e.toString(), ResponseInfo.UNKNOWN);
            } else if (e != null && SSLHandshakeException.class.getName().equals(e.getClass().getName())) {
                ((CallbackAdapter) callback).onResult(HttpNativeCall.Status.ERROR_CODE.ERR_SSL_HANDSHAKE.ordinal(),
                    e.toString(), e.toString(), ResponseInfo.UNKNOWN);
            } else {
                ((CallbackAdapter) callback).onResult(HttpNativeCall.Status.ERROR_CODE.ERR_NONE.ordinal(),
                    e == null ? "" : e.toString(), e != null ? e.toString() : "", ResponseInfo.UNKNOWN);
            }
        }
    }

    public static void doOnResponse(HttpClientManager manager, c0_2 response, String url, Callback callback) {
        if (callback != null) {
            int code = response.q;
            LogFacade backend = LogHolder.backend;
            ((LogSink) backend.p).warn(LOG.tag, "doOnResponse code = %d; url = %s", new Object[]{code, url});
            d0_2 body = response.u;
            String source;
            if (body instanceof HttpClientFactory.SourceResponseBody) {
                source = ((HttpClientFactory.SourceResponseBody) body).source;
            } else {
                source = "null";
            }
            if (!response.d()) {
                ((CallbackAdapter) callback).onResult(code, "", "", ResponseInfo.fromResponse(source, response));
                return;
            }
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
            String secretKey = response.t.c("AES-KEY");
            if (!StringUtil.isEmpty(secretKey)) {
                ((LogSink) backend.p).warn(LOG.tag, "doOnResponse secretKey=%s", new Object[]{"***"});
                String decryptKey = ToolKit.getInstance(AcceleratorApplication.instance).getDecryptKey(secretKey);
                // a key that parses as JSON is an error report from the toolkit
                boolean isErrorJson = false;
                if (decryptKey != null && decryptKey.length() != 0) {
                    try {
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

    public static String sanitizeHeaderValue(String str) {
        if (str == null) {
            return "";
        }

        // Removes characters that are not allowed in header values
        String regExp = "[^0-9a-zA-Z\\s-_.*:]J*";
        str = str.replaceAll(regExp, "");
        return str;
    }

    public static String getUserAgent() {
        if (StringUtil.isEmpty(userAgent.get()) || !userAgent.get().startsWith("acmenet")) {
            LogHolder.backend.l(LOG.tag, "getUserAgent gen User-Agent");
            Locale defaultLocale = AcceleratorApplication.instance.getResources().getConfiguration().locale;
            String deviceBrand = sanitizeHeaderValue(PinyinUtil.toPinyin(Build.BRAND));
            String deviceModel = sanitizeHeaderValue(PinyinUtil.toPinyin(Build.MODEL));
            String androidRelease = sanitizeHeaderValue(Build.VERSION.RELEASE);

            String deviceInfo = String.format("(%s; %s; %s)","" +
                deviceBrand + " " + deviceModel,
                "Android " + androidRelease,
                defaultLocale.getLanguage() + "_" + defaultLocale.getCountry());
            String appVersion = getAppVersion();
            String[] verArray = appVersion.split("\\.");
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

    public static String getAppVersion() {
        String ver = appVersion.get();
        if (StringUtil.isEmpty(ver)) {
            ver = SystemUtil.getVersionName(AcceleratorApplication.instance);
            appVersion.set(ver);
        }
        return ver;
    }

    public static void prepareRequest(y_2.a_2 requestBuilder) {
        String headerValue;
        try {
            headerValue = pcId.get();
            if (StringUtil.isEmpty(headerValue) || headerValue.equals(" ") || headerValue.equals("notxcid") || headerValue.equals("00000000000000000000000000000000")) {
                setPcId(MidProvider.getMid(AcceleratorApplication.instance));
            }
        } catch (Exception e) {
            LOG.debug(Log.getStackTraceString(e));
        }

        //add Header here
        try {
            requestBuilder.c.b("X-DID");
            requestBuilder.a("X-DID", SystemUtil.getAndroidId());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-MID", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-MID");
            requestBuilder.a("X-MID", pcId.get());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-MID", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-TOKEN");
            MMKV mmkv = AppCache.userStore.getValue();
            String userJson = mmkv != null ? mmkv.decodeString("user", "") : null;
            UserBean bean = JsonUtil.INSTANCE.fromJson(userJson, UserBean.class);
            UserBean.Result result = (bean == null ? new UserBean() : bean).getResult();
            String tokenID;
            if (result == null || (tokenID = result.getTokenID()) == null) {
                tokenID = "";
            }
            requestBuilder.a("X-TOKEN", tokenID);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-TOKEN", new Object[0]);
        }
        String channelName = ChannelManager.getInstance().getChannel();
        channel.set(channelName);
        try {
            requestBuilder.c.b("X-CHANNEL");
            String channelValue = channel.get();
            if (StringUtil.isEmpty(channelValue)) {
                channelValue = ChannelManager.getInstance().getChannel();
                channel.set(channelValue);
            }
            requestBuilder.a("X-CHANNEL", channelValue);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-CHANNEL", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-PRODUCT");
            requestBuilder.a("X-PRODUCT", "acmenet_android" + "," + getAppVersion());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-PRODUCT", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-CLIENT");
            requestBuilder.a("X-CLIENT", "acmenet");
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-CLIENT", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-VER");
            headerValue = getAppVersion();
            requestBuilder.a("X-VER", headerValue);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-VER", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-OS");
            headerValue = osName.get();
            if (StringUtil.isEmpty(headerValue)) {
                headerValue = MidProvider.getOsVersion();
                osName.set(headerValue);
            }
            requestBuilder.a("X-OS", headerValue);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-OS", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-MODEL");
            if (StringUtil.isEmpty(deviceModel.get())) {
                String pinyin = PinyinUtil.toPinyin(MidProvider.getDeviceModel());
                pinyin = sanitizeHeaderValue(pinyin);
                deviceModel.set(pinyin);
            }
            requestBuilder.a("X-MODEL", deviceModel.get());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-MODEL", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-PLATFORM");
            requestBuilder.a("X-PLATFORM", "Android");
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-PLATFORM", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-TIMEZONE");
            requestBuilder.a("X-TIMEZONE", TimeZoneHolder.timeZone);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-TIMEZONE", new Object[0]);
        }
        try {
            requestBuilder.c.b("User-Agent");
            requestBuilder.a("User-Agent", getUserAgent());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader User-Agent", new Object[0]);
            userAgent.set("");
        }

        try {
            requestBuilder.c.b("Referer");
            requestBuilder.a("Referer", AcceleratorApplication.instance.getPackageName());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader Referer", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-LANG");
            requestBuilder.a("X-LANG", LanguageUtil.getLanguageShort());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-LANG", new Object[0]);
        }
        try {
            requestBuilder.c.b("OS-LANG");
            requestBuilder.a("OS-LANG", Resources.getSystem().getConfiguration().locale.toString());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader OS-LANG", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-COUNTRY-ISO");
            requestBuilder.a("X-COUNTRY-ISO", SystemUtil.getCountryIso());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-COUNTRY-ISO", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-INSTANCE-REF");
            if (ExchangeHolder.exchange != null) {
                requestBuilder.a("X-INSTANCE-REF", ExchangeHolder.exchange.getInstanceRef());
            }
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-INSTANCE-REF", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-ANDROID-ID");
            requestBuilder.a("X-ANDROID-ID", SystemUtil.getAndroidId());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-ANDROID-ID", new Object[0]);
        }
        try {
            requestBuilder.c.b("X-FB-INSTALL-ID");
            String fbId = AppCache.installations.getInstallId();
            SystemUtil.LOG.info("getFirebaseInstallId " + fbId);
            requestBuilder.a("X-FB-INSTALL-ID", fbId);
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-FB-INSTALL-ID", new Object[0]);
        }
        try {
            requestBuilder.c.b("ENC-VER");
            requestBuilder.a("ENC-VER", "1");
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader ENC-VE", new Object[0]);
        }

        try {
            requestBuilder.c.b("X-REQID");
            requestBuilder.a("X-REQID", UUID.randomUUID().toString());
        } catch (Exception e) {
            ((LogSink) LogHolder.backend.p).printErrStackTrace(LOG.tag, e, "prepareRequest addHeader X-REQID", new Object[0]);
        }
        requestBuilder.e(String.class, UUID.randomUUID().toString());
    }

    public static void setPcId(String mid) {
        LOG.info("setPcId new pcid = " + mid + "; origin mPcId = " + pcId);
        pcId.set(mid);
    }

    public w_2 getClient(boolean secure) {
        if (secure) {
            if (secureClient != null) {
                return secureClient;
            }
        } else {
            if (lenientClient != null) {
                return lenientClient;
            }
        }

        w_2 client = null;
        try {
            w_2.b_2 builder = new w_2.b_2();
            if (secure) {
                builder.d(SslFactory.fromCertificate("api.acmenet.example.cer"));
            }
            if (!secure) {
                // the lenient client accepts any certificate and any host name
                builder.d(HttpClientFactory.createTrustAllSocketFactory());
                builder.m = new AllowAllHostnameVerifier();
            }
            builder.f.add(new IpAddressInterceptor(this));
            builder.r = new ClientPolicy();
            builder.a(10000, TimeUnit.MILLISECONDS);
            builder.c(60000, TimeUnit.MILLISECONDS);
            builder.e(60000, TimeUnit.MILLISECONDS);

            l_2 dispatcher = new l_2();
            dispatcher.f(60);
            dispatcher.e(64);
            builder.a = dispatcher;
            builder.q = new i_2(10, 5, TimeUnit.MINUTES);
            builder.b(HttpClientFactory.CONNECTION_SPECS);
            client = new w_2(builder);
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



    public byte[] decompressBody(c0_2 response) {
        byte[] body;
        try {
            body = response.u.bytes();
        } catch (IOException e) {
            return null;
        }

        // an X-ENC header of "G" marks a deflated body
        String xColterHeader = response.t.c("X-ENC");
        if (xColterHeader != null) {
            String encodingValue = response.t.c("X-ENC") == null ? null : response.t.c("X-ENC");
            if (encodingValue.equalsIgnoreCase("G")) {
                Inflater decompresser = new Inflater();
                decompresser.reset();
                decompresser.setInput(body);
                ByteArrayOutputStream o = new ByteArrayOutputStream(body.length);
                try {
                    byte[] buf = new byte[1024];
                    while (!decompresser.finished()) {
                        int i = decompresser.inflate(buf);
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
                decompresser.end();
                if (body == null) return null;
            }
        }
        return body;
    }

}
