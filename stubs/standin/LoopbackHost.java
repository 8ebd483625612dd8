// Not a stand-in itself: the loopback listeners that the stand-in servers share. The hosts file
// stubs/settings/hosts (surefire's -Djdk.net.hosts.file) points the host names of the code at
// 127.0.0.1; here one HTTPS listener on 127.0.0.1:443 serves every stand-in host with that host's
// own certificate (picked by the name the client asks for, SNI) and one plain listener on
// 127.0.0.1:80 serves the same hosts without TLS. Each request goes to the handler registered
// for its Host header.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509ExtendedKeyManager;

public final class LoopbackHost {
    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, KeyStore.PrivateKeyEntry> keys = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private LoopbackHost() {
    }

    /**
     * Serves {@code host} on both listeners: HTTPS with the key and certificate of the PKCS#12
     * file {@code keyStore} of the stand-in settings folder (password "standin"), and plain HTTP.
     */
    public static synchronized void serve(String host, String keyStore, HttpHandler handler) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StandInSettings.folder(), keyStore))) {
            store.load(in, "standin".toCharArray());
        }
        String alias = store.aliases().nextElement();
        keys.put(host, (KeyStore.PrivateKeyEntry) store.getEntry(alias,
                new KeyStore.PasswordProtection("standin".toCharArray())));
        handlers.put(host, handler);
        if (https == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(new KeyManager[]{new HostKeys()}, null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            start(https);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            start(http);
        }
    }

    /** Starts a server whose requests go to the handler of their host, on daemon threads. */
    public static void start(HttpServer server) {
        server.createContext("/", LoopbackHost::dispatch);
        server.setExecutor(daemons());
        server.start();
    }

    public static ExecutorService daemons() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        HttpHandler handler = handlers.get(host);
        try {
            if (handler == null) {
                exchange.sendResponseHeaders(421, -1);
            } else {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The certificate of the host that the client names (SNI), else of the first host. */
    private static final class HostKeys extends X509ExtendedKeyManager {
        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            String host = requestedName(engine.getHandshakeSession());
            if (host == null || !keys.containsKey(host)) {
                host = keys.isEmpty() ? null : keys.keySet().iterator().next();
            }
            return host == null ? null : usable(host, keyType);
        }

        private static String requestedName(SSLSession session) {
            try {
                for (SNIServerName name : ((ExtendedSSLSession) session).getRequestedServerNames()) {
                    if (name instanceof SNIHostName) {
                        return ((SNIHostName) name).getAsciiName();
                    }
                }
            } catch (UnsupportedOperationException e) {
                // Conscrypt (the first provider under Robolectric) gives it under its own name
                try {
                    Method method = session.getClass().getMethod("getRequestedServerName");
                    method.setAccessible(true);
                    return (String) method.invoke(session);
                } catch (Exception ignored) {
                    // no name: the first host's certificate
                }
            }
            return null;
        }

        private static String usable(String host, String keyType) {
            return keys.get(host).getPrivateKey().getAlgorithm().equals(keyType) ? host : null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = keys.get(alias);
            return entry == null ? null : Arrays.copyOf(entry.getCertificateChain(), entry.getCertificateChain().length, X509Certificate[].class);
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            KeyStore.PrivateKeyEntry entry = keys.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return keys.keySet().toArray(new String[0]);
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }
    }
}
