package app.stat;

import co.zalderia.app.base.NetInformation;

public class StatEvent {
    public String eventType;
    public String sessionId;
    public String key;
    public long startTime;
    public String eventValue;
    public NetInformation.NetType netType;
    public boolean isWifi;
    public static long lastTimestamp = 0; //system millis
    public final long timestamp;

    /**
     * Hands out strictly increasing millisecond stamps. If the clock has not advanced or went
     * back, the previous stamp plus one is used: two calls within millisecond 1000 give 1000 and
     * 1001.
     */
    public static long nextTimestamp() {
        synchronized (StatEvent.class) {
            long now = System.currentTimeMillis();
            if (now <= lastTimestamp) {
                now = lastTimestamp + 1;
            }
            lastTimestamp = now;
            return now;
        }
    }

    public StatEvent(String eventType,
                     String sessionId,
                     String key,
                     long startTime,
                     String eventValue,
                     String goodLine,
                     NetInformation.NetType netType,
                     boolean isWifi
                     ) {
        this.eventType = eventType;
        this.sessionId = sessionId;
        this.startTime = startTime;
        this.eventValue = eventValue;
        this.netType = netType;
        this.isWifi = isWifi;
        this.key = goodLine;
        this.timestamp = nextTimestamp();
    }
}
