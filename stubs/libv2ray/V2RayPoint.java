// Stand-in for the V2Ray core (the native Go library libv2ray's V2RayPoint, which runs the tunnel):
// a device this machine doesn't have. It keeps whether its loop runs; no traffic passes through it,
// so its traffic counters stay at 0.
package libv2ray;

public class V2RayPoint {
    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    /** Starts the core on a V2Ray JSON config; an empty config is refused as the core would. */
    public void runLoop(String config) throws Exception {
        if (config == null || config.trim().isEmpty()) {
            throw new Exception("empty config");
        }
        running = true;
    }

    public void stopLoop() {
        running = false;
    }

    /** Bytes counted for an outbound tag and direction ("uplink"/"downlink") since the last query. */
    public long queryStats(String tag, String direct) {
        return 0L;
    }
}
