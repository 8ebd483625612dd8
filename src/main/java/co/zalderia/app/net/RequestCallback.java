/*
 * Adapts OkHttp's asynchronous Callback to HttpClientManager's static handlers. It carries the
 * owning manager, the request URL and the caller's callback, so each result is passed on with that
 * context.
 */
package co.zalderia.app.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RequestCallback  implements Callback {

    public final HttpClientManager owner;
    public final String url;
    public final HttpClientManager.Callback callback;

    public RequestCallback(HttpClientManager owner, final String url, final HttpClientManager.Callback callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        HttpClientManager.doOnFailure(owner, e, url, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        HttpClientManager.doOnResponse(owner, response, url, callback);
    }
}
