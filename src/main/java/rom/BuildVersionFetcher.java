package rom;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Reads the vendor ROM version (MIUI, EMUI, ColorOS, Funtouch OS, One UI) from the system
 * properties into DeviceBuild.romVersion. A ROM that names none gives its build display id.
 */
public class BuildVersionFetcher implements Runnable {
    private static final String[] ROM_VERSION_KEYS = {
            "ro.miui.ui.version.name",
            "ro.build.version.emui",
            "ro.build.version.opporom",
            "ro.vivo.os.build.display.id",
            "ro.build.version.oneui",
    };

    @Override
    public void run() {
        String version = null;
        for (String key : ROM_VERSION_KEYS) {
            String value = systemProperty(key);
            if (value != null && !value.isEmpty()) {
                version = value;
                break;
            }
        }
        DeviceBuild.romVersion = version != null ? version : Build.DISPLAY;
    }

    /** The system property, or null when it can't be read. */
    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
