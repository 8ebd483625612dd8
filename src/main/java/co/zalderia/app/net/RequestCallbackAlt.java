package co.zalderia.app.net;

import java.io.IOException;

import ze.c0_2;

public class RequestCallbackAlt implements ze.e_2 {

    public final HttpClientManager owner;
    public final String url;
    public final HttpClientManager.Callback callback;

    public RequestCallbackAlt(HttpClientManager owner, final String url, final HttpClientManager.Callback callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void a(ze.d_2 call, IOException e) {
        HttpClientManager.reportFailure(owner, e, url, callback);
    }

    @Override
    public void b(ze.d_2 call, c0_2 response) {
        HttpClientManager.handleResponse(owner, response, url, callback);
    }
}
