package co.zalderia.app.net;

import ze.c0_2;
import ze.t_2;
import ze.y_2;

public class IpAddressInterceptor implements t_2 {

    public IpAddressInterceptor(HttpClientManager manager) {
    }

    @Override
    public c0_2 intercept(t_2.a_2 chain) {
        df.f_2 chain2 = (df.f_2) chain;
        y_2 request = chain2.f;
        c0_2 response = chain2.a(request);
        try {
            HttpClientFactory.ResponseBodyWrapper bodyWrapper = new HttpClientFactory.ResponseBodyWrapper(response.u);

            // remember the remote address of the connection that served this response
            if (chain2.d != null && chain2.d.e != null && chain2.d.e.getInetAddress() != null) {
                String[] temps = chain2.d.e.getInetAddress().toString().split("/");
                bodyWrapper.ip = temps.length >= 2 ? temps[1] : temps[0];
            }

            c0_2.a_2 responseBuilder = new c0_2.a_2(response);
            responseBuilder.g = bodyWrapper;

            response = responseBuilder.a();
        } catch (Exception ignored) {
        }

        return response;
    }
}
