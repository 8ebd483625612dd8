/*
 * Robolectric tests that run a Firebase Remote Config fetch and hand its result to
 * FetchResultHandler, as the splash does, then check what reaches the config store and the saved
 * app list. fetch copies the current standin.settings folder into a temporary one, writes the
 * test's remote_config.properties there and points the property at it, so only the Remote Config
 * values differ. restoreSettings puts the property back afterwards.
 */
package remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import app.core.AppDataStore;
import app.settings.AppCache;

import com.belvetec.ang.dto.AppInfoBean;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInSettings;

/** Remote Config's fetched keys reach the app's settings (SplashActivity hands the fetch on here). */
@RunWith(RobolectricTestRunner.class)
public class FetchResultHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read when each test instance is created, before any fetch changes the property.
     */
    private final String settings = System.getProperty("standin.settings");

    @After
    public void restoreSettings() {
        if (settings == null) {
            // If the property was unset at the start, it is cleared rather than set to null.
            System.clearProperty("standin.settings");
        } else {
            System.setProperty("standin.settings", settings);
        }
    }

    /** Serves these Remote Config values (the other stand-in settings as they are), fetches them
     *  and hands the outcome to the handler, as the splash screen's success listener does. */
    private void fetch(String values) throws Exception {
        File dir = folder.newFolder();
        // Copying every existing file keeps all the other settings as they were.
        for (File file : StandInSettings.folder().listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        Files.write(new File(dir, "remote_config.properties").toPath(), values.getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.settings", dir.getPath());
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // getResult is read at once, so the fetch task must already be complete here; its Boolean
        // goes to the handler.
        new FetchResultHandler(config).invoke(config.fetchAndActivate().getResult());
    }

    private static List<String> appList() {
        List<String> list = new ArrayList<>();
        for (AppInfoBean app : AppDataStore.INSTANCE.getAppList()) {
            list.add(app.getPackageName() + "/" + app.getFrom());
        }
        return list;
    }

    @Test
    public void fetchedKeysAreApplied() throws Exception {
        MMKV config = AppCache.configStore.getValue();
        config.encode("auto_upload_log", false);
        AppDataStore.INSTANCE.saveAppList(new ArrayList<>(Arrays.asList(
                new AppInfoBean("com.user.chosen", 1), new AppInfoBean("com.old.remote", 2))));
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // Only Telegram is installed, so only it can enter from the fetched list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);

        // The fetch brings three keys: the upload flag, an interval of 30, and a two-package app
        // list.
        fetch("auto_upload_log=true\nserver_list_interval_time=30\n"
                + "proxy_app_list=[\"org.telegram.messenger\",\"com.not.installed\"]\n");

        assertTrue(config.decodeBool("auto_upload_log", false));
        assertEquals(30L, config.decodeLong("server_list_interval_time", 0L));
        // the remote source's old entries go, installed packages of the new list come in
        assertEquals(Arrays.asList("com.user.chosen/1", "org.telegram.messenger/2"), appList());
    }

    @Test
    public void whatTheFetchDoesNotBringIsKept() throws Exception {
        MMKV config = AppCache.configStore.getValue();
        config.encode("server_list_interval_time", 45L);
        AppDataStore.INSTANCE.saveAppList(new ArrayList<>(Arrays.asList(new AppInfoBean("com.old.remote", 2))));

        // no interval (0) and no app list: the stored ones stay
        fetch("auto_upload_log=false\n");
        assertEquals(45L, config.decodeLong("server_list_interval_time", 0L));
        assertEquals(Arrays.asList("com.old.remote/2"), appList());

        // nothing new fetched: nothing is applied
        config.encode("auto_upload_log", true);
        // The same values fetched again activate nothing new, so the handler leaves the stored
        // true as it was.
        fetch("auto_upload_log=false\n");
        assertTrue(config.decodeBool("auto_upload_log", false));
    }
}
