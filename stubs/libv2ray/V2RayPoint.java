// Stand-in for the V2Ray core (the native Go library libv2ray's V2RayPoint, which runs the tunnel):
// a device this machine doesn't have. On start it dials the proxy outbound's server (an unreachable
// server fails the start), then listens on the config's inbound ports and relays each connection's
// bytes, as they are, to that server and back, counting them per outbound tag for queryStats.
package libv2ray;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2RayPoint {
    private volatile boolean running;
    private final List<java.io.Closeable> open = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final Map<String, AtomicLong> stats = new ConcurrentHashMap<>();

    public boolean isRunning() {
        return running;
    }

    /** Starts the core on a V2Ray JSON config; a config without a reachable proxy server is refused. */
    public synchronized void runLoop(String config) throws Exception {
        stopLoop();
        if (config == null || config.trim().isEmpty()) {
            throw new Exception("empty config");
        }
        JSONObject json = new JSONObject(config);
        JSONArray outbounds = json.optJSONArray("outbounds");
        JSONObject outbound = null;
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject o = outbounds.getJSONObject(i);
            if (outbound == null || "proxy".equals(o.optString("tag"))) {
                outbound = o;
            }
        }
        JSONObject settings = outbound == null ? null : outbound.optJSONObject("settings");
        JSONArray servers = settings == null ? null
                : settings.has("vnext") ? settings.optJSONArray("vnext") : settings.optJSONArray("servers");
        if (servers == null || servers.length() == 0) {
            throw new Exception("no proxy outbound server");
        }
        InetSocketAddress server = new InetSocketAddress(servers.getJSONObject(0).getString("address"),
                servers.getJSONObject(0).getInt("port"));
        try (Socket dial = new Socket()) {
            dial.connect(server, 3000);
        }
        String tag = outbound.optString("tag", "proxy");
        JSONArray inbounds = json.optJSONArray("inbounds");
        try {
            for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
                JSONObject in = inbounds.getJSONObject(i);
                ServerSocket listener = new ServerSocket();
                open.add(listener);
                listener.setReuseAddress(true);
                listener.bind(new InetSocketAddress(InetAddress.getByName(in.optString("listen", "127.0.0.1")),
                        in.getInt("port")));
                daemon(() -> accept(listener, server, tag));
            }
        } catch (Exception e) {
            stopLoop();
            throw e;
        }
        running = true;
    }

    /** Stops the core: its accept and relay threads have ended, so its ports are free, when it returns. */
    public synchronized void stopLoop() {
        running = false;
        for (java.io.Closeable c : open) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
        open.clear();
        for (Thread thread : threads) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        threads.clear();
    }

    /** Bytes counted for an outbound tag and direction ("uplink"/"downlink") since the last query. */
    public long queryStats(String tag, String direct) {
        AtomicLong count = stats.get(tag + ">" + direct);
        return count == null ? 0L : count.getAndSet(0L);
    }

    private void accept(ServerSocket listener, InetSocketAddress server, String tag) {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                Socket remote = new Socket();
                open.add(client);
                open.add(remote);
                remote.connect(server, 3000);
                daemon(() -> relay(client, remote, tag + ">uplink"));
                daemon(() -> relay(remote, client, tag + ">downlink"));
            } catch (Exception ignored) {
                // a closed listener ends the loop; a failed dial drops that connection
            }
        }
    }

    private void relay(Socket from, Socket to, String key) {
        AtomicLong count = stats.computeIfAbsent(key, k -> new AtomicLong());
        byte[] buffer = new byte[8192];
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
                count.addAndGet(n);
            }
        } catch (Exception ignored) {
            // either side closed
        } finally {
            try {
                to.close();
                from.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void daemon(Runnable run) {
        Thread thread = new Thread(run, "v2ray-standin");
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }
}
