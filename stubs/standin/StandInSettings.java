// Not a stand-in itself: finds the stand-in settings folder (stubs/settings, or -Dstandin.settings=)
// that the stand-ins of stubs/ and the stand-in servers read alike.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StandInSettings {

    private StandInSettings() {
    }

    public static File folder() {
        return new File(System.getProperty("standin.settings", "stubs/settings"));
    }

    /** The properties file of that name in the folder; empty when it is missing. */
    public static Properties load(String fileName) {
        Properties properties = new Properties();
        File file = new File(folder(), fileName);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in setting " + file, e);
            }
        }
        return properties;
    }
}
