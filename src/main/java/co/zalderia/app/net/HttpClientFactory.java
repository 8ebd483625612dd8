package co.zalderia.app.net;

import certs.CertLoader;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import logholder.LogHolder;

import logging.Logger2;

import okhttp3.Protocol;
import okhttp3.TlsVersion;

import ze.c0_2;
import ze.d0_2;
import ze.g_2;
import ze.u_2;
import ze.w_2;
import ze.y_2;

public class HttpClientFactory {

    public static final List<okhttp3.a_2> CONNECTION_SPECS;

    static {
        okhttp3.a_2.a_3 specBuilder = new okhttp3.a_2.a_3(okhttp3.a_2.f);
        specBuilder.e(TlsVersion.TLS_1_2,TlsVersion.TLS_1_1,TlsVersion.TLS_1_0);
        specBuilder.b(g_2.m, g_2.o, g_2.n, g_2.p,g_2.r,g_2.q, g_2.k,g_2.l,g_2.g,
                g_2.h, g_2.e, g_2.f,g_2.d,g_2.i, g_2.j);
        specBuilder.c(true);
        CONNECTION_SPECS = af.c_2.q(new okhttp3.a_2[]{new okhttp3.a_2(specBuilder), okhttp3.a_2.g});
    }

    public static SSLSocketFactory createSocketFactory() {

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // default trust managers: certificates are checked against the system trust store
            context.init(null, null, null);

            return context.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class ClientHolder {
        public static w_2 client;
        public static final Logger2 LOGGER = Logger2.getLogger(ClientHolder.class.getName());

        public synchronized static w_2 getClient() {
            if (client == null) {
                w_2.b_2 builder = new w_2.b_2();

                builder.d(CertLoader.load("rpt.toptip.cc.cer"));
                builder.b(CONNECTION_SPECS);
                builder.a(60L, TimeUnit.SECONDS);
                builder.c(120L, TimeUnit.SECONDS);
                builder.e(120L, TimeUnit.SECONDS);
                client = new w_2(builder);
            }
            return client;
        }

        public static c0_2 execute(y_2 request) {
            c0_2 response;
            try {
                response = FirebasePerfOkHttpClient.execute(getClient().a(request));
            } catch (Exception e) {
                LogHolder.log.c(LOGGER.tag, e);
                c0_2.a_2 builder = new c0_2.a_2();
                builder.a = request;
                builder.b = Protocol.HTTP_1_0;
                builder.d = e.getMessage();
                builder.c_4 = 600;
                response = builder.a();
            }
            return response;
        }
    }

    public static class ResponseBodyWrapper extends d0_2 {
        public String ip;
        public d0_2 delegate;

        public ResponseBodyWrapper(d0_2 body) {
            delegate = body;
        }

        @Override
        public u_2 contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public jf.g_2 source() {
            return delegate.source();
        }
    }
}
