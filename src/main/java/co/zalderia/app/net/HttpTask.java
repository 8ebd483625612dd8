/*
 * Holds the state of one HTTP task and the helpers around it. They map raw result codes to outcome
 * values, sign a request by adding timestamp and key headers derived from its sorted query string,
 * check preconditions and report the final result. reportResponse logs the outcome, sends it to
 * analytics with the elapsed time since startTime, and then delivers it once to the callback.
 * isReady uses reportResponse for its own failures, so a task that fails the check has already
 * used up its callback.
 */
package co.zalderia.app.net;

import analytics.Analytics;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.util.NetUtil;

import com.dalbemex.ToolKit;

import app.nettest.Pair;
import app.nettest.StringUtil;

import device.HashUtil;
import app.device.MidProvider;

import logholder.LogHolder;

import logging.Logger2;

import logsink.LogSink;

import callback.ResultCallback;

import sorting.PairComparators;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpTask {

    /**
     * Serves only as the base of the elapsed time sent to analytics. It must be set before any
     * report, or the duration is measured from zero.
     */
    public long startTime;
    public Logger2 log = Logger2.getLogger(HttpTask.class.getName());
    public String url = "";
    public HttpResultCallback callback = null;
    public boolean cancelled = false;
    /** Whether the request's parameters (or POST body) go encrypted. */
    public boolean encrypt = false;

 
    /**
     * Codes below zero give eNone. Codes from zero up to the number of HttpErrorCode constants
     * minus one are read as HttpErrorCode ordinals, and all larger codes are read as HTTP
     * statuses. The message passes through unchanged except for two native cases.
     */
    public static Pair<HttpResultCallback.HttpDownloaderResult,String> toDownloaderResult(int ErrorCode,String retMsg) {
        String errmsg = retMsg;
        final HttpResultCallback.HttpDownloaderResult rslt;
        final HttpErrorCode[] values = HttpErrorCode.values();
        if (ErrorCode < 0) {
            rslt = HttpResultCallback.HttpDownloaderResult.eNone;
        } else if (ErrorCode < values.length) {
            //native error
            switch (values[ErrorCode]) {
                case SUCCESS:
                    rslt = HttpResultCallback.HttpDownloaderResult.eSuccessful;
                    break;
                case ERR_CONNECT:
                    rslt = HttpResultCallback.HttpDownloaderResult.eNetworkFailure;
                    // ERR_CONNECT replaces the caller's message with the text 404, and
                    // ERR_CONNECT_TIMEOUT_CONTINUE below replaces it with 504. All other cases
                    // keep retMsg.
                    errmsg = "404";
                    break;
                case ERR_SOCKET:
                case ERR_PORT:
                case ERR_RESEND:
                case ERR_REKEY_CONTINUE:
                    rslt = HttpResultCallback.HttpDownloaderResult.eNativeError;
                    break;
                case ERR_CONNECT_TIMEOUT:
                    rslt = HttpResultCallback.HttpDownloaderResult.eNetworkTimeOut;
                    break;
                case  ERR_CONNECT_TIMEOUT_CONTINUE:
                    rslt = HttpResultCallback.HttpDownloaderResult.eNetworkTimeOut;
                    errmsg = "504";
                    break;

                case ERR_SSL_HANDSHAKE:
                    rslt = HttpResultCallback.HttpDownloaderResult.eSSLHandshake;
                    break;
                case ERR_USER_CANCEL:
                    rslt = HttpResultCallback.HttpDownloaderResult.ErrorUserCancel;
                    break;

                default:
                    rslt = HttpResultCallback.HttpDownloaderResult.eNone;
            }

        } else {
           //with network
            if(ErrorCode >= HttpURLConnection.HTTP_OK && ErrorCode < HttpURLConnection.HTTP_MULT_CHOICE)
            {
             ErrorCode = HttpURLConnection.HTTP_OK;
            }
            switch (ErrorCode) {
                case HttpURLConnection.HTTP_OK:
                    rslt = HttpResultCallback.HttpDownloaderResult.eSuccessful;
                    break;
                case 20001:
                    rslt = HttpResultCallback.HttpDownloaderResult.eAuthenNeed;
                    break;
                case 20002:
                    rslt = HttpResultCallback.HttpDownloaderResult.eAuthenInvalid;
                    break;
                case 20003:
                    rslt = HttpResultCallback.HttpDownloaderResult.eAuthenInvalidUserid;
                    break;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:     // 408
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:     //504
                    rslt = HttpResultCallback.HttpDownloaderResult.eNetworkTimeOut;
                    break;
                default:
                    rslt = HttpResultCallback.HttpDownloaderResult.eNone;
            }

        }

        return new Pair<HttpResultCallback.HttpDownloaderResult, String>(rslt, errmsg);
    }

  
    /**
     * Builds a canonical form of the URL's query string and signs it. x-ts gets the current time
     * in milliseconds, and x-key gets the hash of the device mid, that timestamp, the canonical
     * query and the toolkit's request key, joined in that order. A URL with no query, or with the
     * ? at index 0, signs an empty query.
     */
    public final void fillHeaders(Map<String, String> headers) {
        String url = this.url;
        StringBuilder building = new StringBuilder();
        final int pos = url != null ? url.indexOf('?') : 0;
        if (url != null && pos > 0) {
            url = url.substring(pos + 1);
            if (url.length() > 0) {
                String[] keyValuePairs = url.split("&");
                List keyValues = new ArrayList();
                int length = keyValuePairs.length;

                List encodeKeyValue;
                for (int i = 0; i < length; ++i) {
                    String keyValue = keyValuePairs[i];
                    // A pair without = becomes its key with an empty value. Because split drops
                    // trailing empty strings, a= also has one part and is treated the same way. A
                    // pair with more than one = splits into three or more parts and is dropped by
                    // the size check.
                    encodeKeyValue = Arrays.asList(keyValue.split("="));
                    if (encodeKeyValue.size() == 1) {
                        String key = (String) encodeKeyValue.get(0);
                        List<String> value = new ArrayList();
                        value.add(key);
                        value.add("");
                        encodeKeyValue = value;
                    }

                    if (encodeKeyValue.size() == 2 && encodeKeyValue.get(0) != null && encodeKeyValue.get(1) != null) {
                        String key = (String) encodeKeyValue.get(0);
                        String loweredKey = key.toLowerCase();
                        String value = (String) encodeKeyValue.get(1);

                        try {
                            // The value is decoded and then re-encoded, so a raw value and a
                            // percent-encoded value of the same text give the same result. After
                            // encoding, a literal ~ is kept unescaped and * is forced to %2A.
                            value = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
                        } catch (UnsupportedEncodingException e) {
                            ((LogSink) LogHolder.log.p).t(HttpClientManager.LOG.tag, e, "genEncryptionTK", new Object[0]);
                        }

                        String encodedValue = StringUtil.urlEncode(value).replace(StringUtil.urlEncode("~"), "~").replace("*", "%2A");
                        // The list holds outer pairs whose first element is the lowercased key,
                        // and these are what PairComparators.KEY_ORDER sorts. The inner pair keeps
                        // the original key and the encoded value, and only the inner pair is
                        // written out.
                        keyValues.add(new Pair(loweredKey, new Pair(key, encodedValue)));
                    }
                }

                Collections.sort(keyValues, PairComparators.KEY_ORDER);

                for (int i = 0; i < keyValues.size(); ++i) {
                    final Pair entry = (Pair) ((Pair) keyValues.get(i)).second;
                    if (i > 0) {
                        building.append('&');
                    }

                    building.append((String) entry.first).append('=').append((String) entry.second);
                }
            }
        }

        long l = System.currentTimeMillis();
        // Every parameter= substring is removed before signing, so a query of parameter=v
        // contributes only v to the signed text.
        String bizValue = building.toString().replace("parameter=", "");
        String mid = MidProvider.getMid(AcceleratorApplication.application);
        ToolKit appHelp = ToolKit.getInstance(AcceleratorApplication.application);
        String mideAessBizAppKey = mid + l + bizValue + appHelp.getHttpReqKey();
        String headKey = HashUtil.hash(mideAessBizAppKey);
        headers.put("x-ts", String.valueOf(l));
        headers.put("x-key", headKey);
    }

    /**
     * Checks network availability before the URL. The first failure is reported with its outcome
     * and the method returns false, so each call makes at most one report.
     */
    public final boolean isReady() {
        boolean status = true;
        if (!NetUtil.checkNetworkAvailable(false)) {
            this.reportResponse(HttpErrorCode.ERR_CONNECT.ordinal(), HttpResultCallback.HttpDownloaderResult.eNetworkNotAvailable, this.url, "net is error", "net is error", HttpClientManager.ResponseInfo.UNKNOWN);
            status = false;
        }

        if (status) {
            if (StringUtil.isEmpty(this.url)) {
                this.reportResponse(HttpErrorCode.ERR_NONE.ordinal(), HttpResultCallback.HttpDownloaderResult.eUrlIllegal, this.url, "url is empty", "url is empty", HttpClientManager.ResponseInfo.UNKNOWN);
                status = false;
            }
        }

        return status;
    }

    /**
     * Runs synchronized and clears callback after calling it, so if several paths report the same
     * task the callback runs at most once. Every report is still logged and sent to analytics.
     */
    public final synchronized void reportResponse(int xclientcode,HttpResultCallback.HttpDownloaderResult rslt, String url, String message, String serverinfo, HttpClientManager.ResponseInfo info) {

        ((LogSink) LogHolder.log.p).w(log.tag, "onReponse url = %s, msg = %s, ip = %s, protocol = %s, x-server-addr = %s", new Object[]{url, message, info.source, info.url, info.serverAddr});
        Analytics.instance.trackResponse(xclientcode,url, rslt, message, serverinfo, System.currentTimeMillis() - this.startTime, info);

        if (callback != null) {
            ((ResultCallback) callback).onResult(rslt, url, message);
            callback = null;
        }
    }
}
