/*
 * Builds one X509 trust manager per asset name from a certificate in the app's assets, caches it,
 * and wraps it in a TLS socket factory. When the asset can't be read, the trust manager comes from
 * the platform's defaults instead, so callers still get a working factory.
 */
package security;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import co.zalderia.app.AcceleratorApplication;

import logging.Logger2;

/**
 * TLS that trusts the certificate of an app asset (the pinned server certificate), for the OkHttp
 * clients: {@link #fromCertificate(String)} and its {@link #trustManager(String)}. Without the
 * asset the platform's trusted certificates are used.
 */
public class SslFactory {
    public static final Logger2 LOG = Logger2.getLogger(SslFactory.class.getName());
    /**
     * Keyed by asset name and guarded by the synchronized trustManager, so each asset is read once
     * per process.
     */
    private static final Map<String, X509TrustManager> managers = new HashMap<>();

    public static synchronized X509TrustManager trustManager(String assetName) {
        X509TrustManager manager = managers.get(assetName);
        if (manager == null) {
            try {
                // Stays null when reading fails; TrustManagerFactory.init with a null KeyStore
                // falls back to the platform's trusted certificates.
                KeyStore keyStore = null;
                try (InputStream in = AcceleratorApplication.instance.getAssets().open(assetName)) {
                    Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
                    keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // An empty keystore must be loaded before an entry can be set.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry(assetName, certificate);
                } catch (Exception e) {
                    LOG.error("certificate " + assetName + " not read, platform trust used: " + e);
                }
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(keyStore);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        manager = (X509TrustManager) tm;
                    }
                }
            } catch (Exception e) {
                // A failure outside the asset read, such as a missing algorithm, is rethrown
                // unchecked and nothing is cached.
                throw new IllegalStateException(e);
            }
            managers.put(assetName, manager);
        }
        return manager;
    }

    public static SSLSocketFactory fromCertificate(String assetName) {
        return socketFactory(trustManager(assetName));
    }

    /** A socket factory whose connections are checked by the given trust manager only. */
    public static SSLSocketFactory socketFactory(X509TrustManager manager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // picks the default source.
            context.init(null, new TrustManager[]{manager}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
