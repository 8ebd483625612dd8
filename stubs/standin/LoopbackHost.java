// Not a stand-in itself: the loopback listeners that the stand-in servers share. The hosts file
// stubs/settings/hosts (surefire's -Djdk.net.hosts.file) points the host names of the code at
// loopback addresses (127.0.0.x); on each address that a served host resolves to, one HTTPS
// listener on port 443 serves with that host's own certificate and one plain listener on port 80
// serves the same hosts without TLS. Hosts that share an address share its certificate: the
// phone's TLS (Conscrypt under Robolectric) picks the server's certificate before it reads the name
// the client asks for, so the address tells the certificates apart. Each request goes to the
// handler registered for its Host header.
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LoopbackHost {
    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    /** The addresses that have their listeners. */
    private static final Map<String, HttpServer> listening = new ConcurrentHashMap<>();

    private LoopbackHost() {
    }

    /**
     * Serves {@code host} on the listeners of its address: HTTPS with the key and certificate of
     * the PKCS#12 file {@code keyStore} of the stand-in settings folder (password "standin"), and
     * plain HTTP.
     */
    public static synchronized void serve(String host, String keyStore, HttpHandler handler) throws Exception {
        handlers.put(host, handler);
        String address = InetAddress.getByName(host).getHostAddress();
        if (listening.containsKey(address)) {
            return;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StandInSettings.folder(), keyStore))) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        start(https);
        start(HttpServer.create(new InetSocketAddress(address, 80), 50));
        listening.put(address, https);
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
}
