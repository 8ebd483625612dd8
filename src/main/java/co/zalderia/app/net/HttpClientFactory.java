/*
 * Builds the shared HTTP stack. It provides a TLS-plus-cleartext connection spec list, a TLS
 * socket factory with default managers, and a lazily created single OkHttpClient whose socket
 * factory and trust manager come from SslFactory for a bundled certificate file. A blocking
 * execute helper turns exceptions into a built response. ResponseBodyWrapper lets a response body
 * carry the remote IP, which IpAddressInterceptor fills in.
 */
package co.zalderia.app.net;

import security.SslFactory;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import logholder.LogHolder;

import logging.Logger2;

import okhttp3.Protocol;
import okhttp3.TlsVersion;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClientFactory {

    /**
     * Holds two specs in order: a TLS spec that starts from MODERN_TLS but is narrowed to the
     * listed versions and suites, then CLEARTEXT, so plain http URLs are accepted too. The list is
     * unmodifiable.
     */
    public static final List<ConnectionSpec> CONNECTION_SPECS;

    static {
        ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        specBuilder.tlsVersions(TlsVersion.TLS_1_2,TlsVersion.TLS_1_1,TlsVersion.TLS_1_0);
        specBuilder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA);
        specBuilder.supportsTlsExtensions(true);
        CONNECTION_SPECS = Collections.unmodifiableList(Arrays.asList(specBuilder.build(), ConnectionSpec.CLEARTEXT));
    }

    /**
     * Initializes a TLS context with default key managers, trust managers and randomness. It
     * returns null if the context cannot be created or initialized, so callers need a null check.
     */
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
        public static OkHttpClient client;
        public static final Logger2 LOGGER = Logger2.getLogger(ClientHolder.class.getName());

        /**
         * Creates the client lazily under synchronization: the first caller builds it with a 60 s
         * connect timeout and 120 s read and write timeouts, and later callers reuse it. Because
         * client is public and not final, assigning it elsewhere replaces the shared instance.
         */
        public synchronized static OkHttpClient getClient() {
            if (client == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                builder.sslSocketFactory(SslFactory.fromCertificate("rpt.toptip.cc.cer"), SslFactory.trustManager("rpt.toptip.cc.cer"));
                builder.connectionSpecs(CONNECTION_SPECS);
                builder.connectTimeout(60L, TimeUnit.SECONDS);
                builder.readTimeout(120L, TimeUnit.SECONDS);
                builder.writeTimeout(120L, TimeUnit.SECONDS);
                client = builder.build();
            }
            return client;
        }

        /**
         * Runs the call synchronously through Firebase Performance so it is timed. Any exception
         * is logged and turned into a built response with code 600, protocol HTTP/1.0 and the
         * exception message, so callers never get an exception and must check for code 600.
         */
        public static Response execute(Request request) {
            Response response;
            try {
                response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            } catch (Exception e) {
                LogHolder.log.c(LOGGER.tag, e);
                Response.Builder builder = new Response.Builder();
                builder.request(request);
                builder.protocol(Protocol.HTTP_1_0);
                // String.valueOf turns a missing message into the text null. OkHttp needs a
                // non-null message, request and protocol and a non-negative code to build a
                // response.
                builder.message(String.valueOf(e.getMessage()));
                builder.code(600);
                response = builder.build();
            }
            return response;
        }
    }

    /**
     * Forwards type, length and source to the wrapped body, and adds an ip field that stays null
     * unless an interceptor sets it.
     */
    public static class ResponseBodyWrapper extends ResponseBody {
        public String ip;
        public ResponseBody delegate;

        public ResponseBodyWrapper(ResponseBody body) {
            delegate = body;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public okio.BufferedSource source() {
            return delegate.source();
        }
    }
}
