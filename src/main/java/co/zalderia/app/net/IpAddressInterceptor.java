/*
 * Wraps each response body so that it carries the IP address of the socket that served it, and
 * leaves the response unchanged if wrapping fails.
 */
package co.zalderia.app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class IpAddressInterceptor implements Interceptor {

    public IpAddressInterceptor(HttpClientManager manager) {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Interceptor.Chain chain2 = chain;
        Request request = chain2.request();
        Response response = chain2.proceed(request);
        try {
            HttpClientFactory.ResponseBodyWrapper bodyWrapper = new HttpClientFactory.ResponseBodyWrapper(response.body());

            // remember the remote address of the connection that served this response
            if (chain2.connection() != null && chain2.connection().socket().getInetAddress() != null) {
                String[] temps = chain2.connection().socket().getInetAddress().toString().split("/");
                bodyWrapper.ip = temps.length >= 2 ? temps[1] : temps[0];
            }

            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.body(bodyWrapper);

            response = responseBuilder.build();
        } catch (Exception ignored) {
        }

        return response;
    }
}
