package rom;

/**
 * The phone's ROM version for the stat reports. BuildVersionFetcher fills it once, on its own
 * thread; until then it is null.
 */
public class DeviceBuild {
    public static volatile String romVersion;

    /** Set before the fetch thread starts, so only one fetch runs. */
    public static volatile boolean fetchStarted = false;
}
