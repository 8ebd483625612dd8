/*
 * Holds the fields of one statistics event and stamps each instance, at construction, with a
 * process-wide, strictly increasing millisecond timestamp.
 */
package app.stat;

import co.zalderia.app.base.NetInformation;

public class StatEvent {
    public String eventType;
    public String value;
    public String pageName;
    public long startTime;
    public String moduleName;
    public NetInformation.NetType netType;
    public boolean isForeground;
    /**
     * Shared by all instances and guarded by the class lock in nextTimestamp.
     */
    public static long lastTimestamp = 0; //system millis
    public final long timestamp;

    public static long nextTimestamp() {
        synchronized (StatEvent.class) {
            long now = System.currentTimeMillis();
            // When the clock repeats or goes backwards, the last value plus one is used, so two
            // calls in millisecond 5000 give 5000 and 5001.
            if (now <= lastTimestamp) {
                now = lastTimestamp + 1;
            }
            lastTimestamp = now;
            return now;
        }
    }

    public StatEvent(String eventType,
                     String value,
                     String key,
                     long startTime,
                     String moduleName,
                     String pageName,
                     NetInformation.NetType netType,
                     boolean isForeground
                     ) {
        this.eventType = eventType;
        this.value = value;
        this.startTime = startTime;
        this.moduleName = moduleName;
        this.netType = netType;
        this.isForeground = isForeground;
        this.pageName = pageName;
        this.timestamp = nextTimestamp();
    }
}
