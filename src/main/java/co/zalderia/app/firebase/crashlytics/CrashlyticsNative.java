/*
 * Exposes native crash-reporting entry points, which are bound by loading the accelerator library
 * when the class first initializes.
 */
package co.zalderia.app.firebase.crashlytics;

public class CrashlyticsNative {

    static {
        System.loadLibrary("accelerator");
    }

    public static native boolean init();
    public static native void setUserId(String uuid);
    public static native void SetCustomKey(String key,String value);
}
