/*
 * Sends GET requests, optionally with an AES-encrypted query, through OkHttp and delivers the JSON
 * reply to an RxJava subscriber as an object of the requested class. newObservable wraps each
 * request in a RequestOnSubscribe, and requestAsync builds an HttpTask, encrypts and sends it,
 * then hands the outcome to the ResultCallback that createCallback builds. On success that
 * callback parses the reply into the target type. On failure it resends the original URL on
 * DomainManager's current domain with the retry count raised by one, through requestAsync for GET
 * or an inline form POST otherwise. The ApiService used to look up the server-list URL is built
 * once and cached in api.
 */
package app.net;

import android.net.Uri;

import app.accelerator.vpn.CallbackAdapter;
import app.nettest.StringUtil;

import callback.ResultCallback;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.net.RequestCallback;
import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.net.HttpErrorCode;
import co.zalderia.app.net.HttpResultCallback;
import co.zalderia.app.net.HttpTask;
import co.zalderia.app.repository.entities.ApiDomain;
import co.zalderia.app.repository.entities.http.NetServerListBean;
import co.zalderia.app.repository.exception.HttpResultException;

import com.dalbemex.ToolKit;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import rx.Observable;
import rx.Subscriber;

import logholder.LogHolder;

import logsink.LogSink;

import component.Clock;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * description : http请求
 */
public class HttpRequester extends BaseRequester {

    /**
     * Null until the first getApi call fills it; every alias getter below goes through getApi.
     */
    public ApiService api;

    /**
     * Both lifecycle hooks do nothing; the service is created lazily by getApi rather than at
     * start.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {

    }

    public ApiService getApi() {
        // Only a call that finds api unset asks component for an ApiService; later calls return
        // the cached instance.
        if (api == null) {
            api = ((Clock) component).i(ApiService.class);
        }
        return api;
    }

    public Observable<NetServerListBean> getServerList(String url) {
        // getServerListUrl turns the given value into the request URL, which is then fetched and
        // parsed as NetServerListBean.
        return newObservable(getApi().getServerListUrl(url), NetServerListBean.class);
    }

    public final <T> Observable<T> newObservable(String url, Class<T> clazz) {
        // Observable.create runs this OnSubscribe once for each subscriber, so building the
        // Observable sends nothing by itself.
        RequestOnSubscribe requestOnSubscribe = new RequestOnSubscribe(this, url, clazz, 0);
        return Observable.create(requestOnSubscribe);
    }

    /**
     * oriUrl is the plain URL, kept by the callback so a retry rebuilds and re-encrypts it from
     * scratch; retry counts the resends so far and param turns encryption on. The method returns
     * at once and the subscriber hears the outcome later through the callback; when isReady is
     * false nothing is sent.
     */
    public final <T> void requestAsync(String oriUrl, final Class<T> type, final Subscriber<? super T> subscriber, int retry, boolean param) {
        HttpTask httpTask = new HttpTask();
        // isGet true makes a failed attempt retry through requestAsync as another GET.
        ResultCallback httpResultCallback = createCallback(oriUrl, type, subscriber, retry, param, true);
        httpTask.log.debug("get : " + oriUrl);
        httpTask.url = oriUrl;
        httpTask.callback = httpResultCallback;
        httpTask.encrypt = param;
        if (httpTask.isReady()) {
            httpTask.startTime = System.currentTimeMillis();
            HashMap<String, String> headers = new HashMap<>();
            httpTask.fillHeaders(headers);
            if (httpTask.encrypt) {
                // Each request gets a fresh key, a random UUID without its four dashes, which
                // leaves 32 hex characters; only the form returned by encryptAesKey is sent, in
                // the AES-KEY header.
                String aesKey = UUID.randomUUID().toString().replace("-", "");
                // Line breaks are removed because the value becomes a single header line.
                String encryptKey = ToolKit.getInstance(AcceleratorApplication.instance).encryptAesKey(aesKey).replace("\n", "");
                headers.put("AES-KEY", encryptKey);
                String url = httpTask.url;
                // With "?action=", the action stays in the plain URL and the encrypted part starts
                // after the first "&". Otherwise it starts after "?". For example,
                // "h/p?action=x&parameter=abc" gives pureUrl "h/p?action=x" and query
                // "parameter=abc".
                int splitIndex = url.indexOf(url.toLowerCase().contains("?action=") ? "&" : "?");
                // When no separator is found, the URL is sent as it is, with only the header
                // added.
                if (splitIndex >= 0) {
                    String pureUrl = url.substring(0, splitIndex);
                    String query = url.substring(splitIndex + 1);
                    // An empty query, as in "h/p?", leaves the URL unchanged while the AES-KEY
                    // header is still sent.
                    if (!StringUtil.isEmpty(query)) {
                        // Every "parameter=" is removed and the rest of the query is encrypted as
                        // one string, so "a=1&parameter=b" encrypts "a=1&b".
                        String parameter = query.replace("parameter=", "");
                        ((LogSink) LogHolder.manager.p).warn(httpTask.log.tag, "getGetParameterEncryptUrl() url=%s, pureUrl=%s, parameter=%s", new Object[]{url, pureUrl, parameter});
                        String encrypted = ToolKit.getInstance(AcceleratorApplication.instance).aesEncrypt(parameter, aesKey).replace("\n", "");
                        try {
                            // The ciphertext is URL-encoded so its characters survive as a query
                            // value; if encoding throws, the raw ciphertext is used.
                            encrypted = URLEncoder.encode(encrypted, "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The separator is chosen the same way as the split, so an action URL
                        // keeps its action and gets "&parameter=" after it.
                        url = String.format("%s%sparameter=%s", pureUrl, url.toLowerCase().contains("?action=") ? "&" : "?", encrypted);
                        ((LogSink) LogHolder.manager.p).warn(httpTask.log.tag, "getGetParameterEncryptUrl() result=%s", new Object[]{url});
                    }
                }
                // The encrypted URL replaces the task's URL, while oriUrl, held by the callback,
                // keeps the plain text for retries.
                httpTask.url = url;
                ((LogSink) LogHolder.manager.p).debug(httpTask.log.tag, "get encrypt, encryptKey=%s, encryptUrl=%s", new Object[]{encryptKey, url});
            }
            HttpClientManager manager = HttpClientManager.instance;
            String requestUrl = httpTask.url;
            CallbackAdapter adapter = new CallbackAdapter(httpTask);
            // Whether the URL contains the fixed API host string decides which client the manager
            // hands out.
            boolean isApiDomain = requestUrl.contains("api.service.example");
            ((LogSink) LogHolder.manager.p).warn(HttpClientManager.log.tag, "doGetAsynchronous url = %s", new Object[]{requestUrl});
            OkHttpClient client = manager.getClient(isApiDomain);
            if (client == null) {
                // Without a client nothing is sent, and the adapter is given ERR_SOCKET's ordinal
                // with empty texts and an UNKNOWN response.
                adapter.onResult(HttpErrorCode.ERR_SOCKET.ordinal(), "", "", HttpClientManager.ResponseInfo.UNKNOWN);
            } else {
                Request.Builder requestBuilder = new Request.Builder();
                // Default headers go in first so the loop below can override them.
                HttpClientManager.prepareRequest(requestBuilder);
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    try {
                        String key = entry.getKey();
                        // Removing first makes a task header replace any default of the same name
                        // instead of being added twice; a header that throws is logged and the
                        // rest are still added.
                        requestBuilder.removeHeader(key);
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        ((LogSink) LogHolder.manager.p).error(HttpClientManager.log.tag, e, "doGetAsynchronous", new Object[0]);
                    }
                }
                requestBuilder.url(requestUrl);
                // The call is queued asynchronously through Firebase Performance's OkHttp wrapper,
                // and RequestCallback receives the manager, URL and adapter for the response.
                FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new RequestCallback(manager, requestUrl, adapter));
            }
        }
    }

    /**
     * Builds the callback for one attempt: oriUrl is the URL before encryption, retry the resends
     * already made, param whether to encrypt, and isGet which method a retry uses.
     */
    public final <T> ResultCallback createCallback(final String oriUrl, final Class<T> type, final Subscriber<? super T> subscriber, final int retry, final boolean param, final boolean isGet) {
        return new ResultCallback(0) {
            @Override
            public void onResult(HttpResultCallback.HttpDownloaderResult result, String url, String msg) {
                ((LogSink) LogHolder.manager.p).debug(LOG.tag, "requestGet-onResponse result=%s, url=%s, oriUrl=%s, msg=%s", new Object[]{result, url, oriUrl, msg});
                // fastjson parses msg into type; onNext and onCompleted are reached only if
                // parsing succeeds, otherwise the subscriber gets the parse exception.
                if (result == HttpResultCallback.HttpDownloaderResult.eSuccessful) {
                    try {
                        subscriber.onNext(JSON.parseObject(msg, type));
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                } else {
                    // There is no retry for the init config path, once retry has reached 10, or
                    // when the network is reported unavailable. Starting from 0, a request is sent
                    // at most 11 times: retries go out with counts 1 through 10, and a failure at
                    // 10 ends the chain. The path test uses the reported url, not oriUrl.
                    if (url.contains("/app/config/init.htm") || retry >= 10 || (result == HttpResultCallback.HttpDownloaderResult.eNetworkNotAvailable)) {
                        subscriber.onError(new HttpResultException(result, url, msg));
                    } else {
                        int retryPlus1 = retry + 1;
                        // The current domain is read at each failure, so a retry uses whatever
                        // domain DomainManager holds at that moment.
                        ApiDomain apiDomain = DomainManager.getInstance().getCurrentDomain();
                        // 用当前域名替换原url的域名
                        Uri uri = Uri.parse(oriUrl);
                        Uri.Builder uriBuilder = new Uri.Builder();
                        uriBuilder.scheme(uri.getScheme());
                        // Scheme and path come from oriUrl, but the whole authority, port
                        // included, comes from getDomain(); any fragment is not carried over.
                        uriBuilder.authority(apiDomain.getDomain());
                        uriBuilder.path(uri.getPath());
                        // The query goes on as it was sent, so the retry encrypts the same text.
                        uriBuilder.encodedQuery(uri.getEncodedQuery());
                        String newUrl = uriBuilder.build().toString();
                        LOG.debug("newUrl=" + newUrl);
                        if (isGet) {
                            // The GET retry goes back through requestAsync, which encrypts again
                            // under a new key.
                            requestAsync(newUrl, type, subscriber, retryPlus1, param);
                        } else {
                            // post请求
                            HttpTask httpTask = new HttpTask();
                            ResultCallback callback = createCallback(newUrl, type, subscriber, retryPlus1, param, false);
                            httpTask.log.debug("post : " + newUrl);
                            // The task URL is the unencrypted newUrl, and the split below works on
                            // it.
                            httpTask.url = newUrl;
                            httpTask.callback = callback;
                            httpTask.encrypt = param;
                            if (httpTask.isReady()) {
                                httpTask.startTime = System.currentTimeMillis();
                                // 拆分url与参数
                                String postUrl;
                                String postParam;
                                // With "?action=", the URL keeps the action and the body is
                                // everything after the first "&" (empty without one).
                                if (httpTask.url.toLowerCase().contains("?action=")) {
                                    int index = httpTask.url.indexOf("&");
                                    postUrl = index < 0 ? httpTask.url : httpTask.url.substring(0, index);
                                    postParam = index < 0 ? "" : httpTask.url.substring(index + 1, httpTask.url.length());
                                } else {
                                    // Without an action, the path is everything before "?" and the
                                    // body everything after it, so "h/p?parameter=abc" posts
                                    // "parameter=abc" to "h/p".
                                    int index = httpTask.url.indexOf("?");
                                    if (index < 0) {
                                        postUrl = httpTask.url;
                                        postParam = "";
                                    } else {
                                        postUrl = httpTask.url.substring(0, index);
                                        postParam = httpTask.url.substring(httpTask.url.indexOf("?") + 1, httpTask.url.length());
                                    }
                                }
                                httpTask.log.debug("nativeLikeGetPost : url = " + postUrl + "; param : " + postParam + " ; length : " + postParam.length());
                                HashMap<String, String> headers = new HashMap<>();
                                httpTask.fillHeaders(headers);
                                if (httpTask.encrypt) {
                                    // Unlike the GET path, the whole body, its "parameter=" prefix
                                    // included, is encrypted under a fresh per-request key that is
                                    // sent in AES-KEY.
                                    String aesKey = UUID.randomUUID().toString().replace("-", "");
                                    String encryptKey = ToolKit.getInstance(AcceleratorApplication.instance).encryptAesKey(aesKey).replace("\n", "");
                                    headers.put("AES-KEY", encryptKey);
                                    postParam = ToolKit.getInstance(AcceleratorApplication.instance).aesEncrypt(postParam, aesKey).replace("\n", "");
                                    ((LogSink) LogHolder.manager.p).debug(httpTask.log.tag, "post encrypt, enKey=%s, param=%s", new Object[]{encryptKey, postParam});
                                }
                                // The body is sent as form-urlencoded text, and the encrypted form
                                // is not URL-encoded here.
                                RequestBody body = RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), postParam);
                                HttpClientManager manager = HttpClientManager.instance;
                                CallbackAdapter adapter = new CallbackAdapter(httpTask);
                                boolean isApiDomain = postUrl.contains("api.service.example");
                                ((LogSink) LogHolder.manager.p).warn(HttpClientManager.log.tag, "doPost url = %s", new Object[]{postUrl});
                                // Client choice, handling of a missing client and header merging
                                // follow the GET path above.
                                OkHttpClient client = manager.getClient(isApiDomain);
                                if (client == null) {
                                    adapter.onResult(HttpErrorCode.ERR_SOCKET.ordinal(), "", "", HttpClientManager.ResponseInfo.UNKNOWN);
                                } else {
                                    Request.Builder requestBuilder = new Request.Builder();
                                    HttpClientManager.prepareRequest(requestBuilder);
                                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                                        try {
                                            String key = entry.getKey();
                                            requestBuilder.removeHeader(key);
                                            requestBuilder.addHeader(entry.getKey(), entry.getValue());
                                        } catch (Exception e) {
                                            ((LogSink) LogHolder.manager.p).error(HttpClientManager.log.tag, e, "doPost", new Object[0]);
                                        }
                                    }
                                    requestBuilder.url(postUrl);
                                    // Setting POST with the body makes the built request a form
                                    // post to postUrl.
                                    requestBuilder.method("POST", body);
                                    FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new RequestCallback(manager, postUrl, adapter));
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /** newObservable under the names other callers use. */
    public final <T> Observable<T> get(String url, Class<T> clazz) {
        return newObservable(url, clazz);
    }

    public final <T> Observable<T> request(String url, Class<T> clazz) {
        return newObservable(url, clazz);
    }

    /** getApi under the names other callers use. */
    public ApiService getService() {
        return getApi();
    }

    public ApiService api() {
        return getApi();
    }

    public ApiService urls() {
        return getApi();
    }
}
