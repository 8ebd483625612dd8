/*
 * Calls AcceleratorApplication.onCreate and its helpers on the running application and checks what
 * they leave behind: the stats reporter shared by StatFacade and the component, the crash handler,
 * the channel id, the start line in the log, the foreground flag with its message to the VPN
 * service, and the stats in a non-main process. serviceMessages lists the keys of every service
 * broadcast recorded so far, so a test compares the list before and after an action.
 */
package co.zalderia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import app.channel.ChannelManager;
import app.nettest.CacheStore;
import app.report.AppStatistics;
import app.report.StatFacade;
import app.report.StatReporter;
import app.stat.StatModuleManager;
import co.zalderia.app.log.LoggerSpecter;
import co.zalderia.app.stat.module.StatisticsReporter;
import com.belvetec.ang.service.MetaV2RayVpnService;
import core.CrashHandler;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start: AcceleratorApplication.onCreate in the main process and in another one. */
@RunWith(RobolectricTestRunner.class)
public class AcceleratorApplicationTest {

    private final AcceleratorApplication app = AcceleratorApplication.instance;

    @Test
    public void theMainProcessStartRunsEachStep() throws Exception {
        // started again as in a new process, where the stats manager is not initialised yet
        shadowOf(Looper.getMainLooper()).idle();
        // Both reset so onCreate runs the stats manager's init again, as in a process that has not
        // run it.
        StatModuleManager.instance.initialized.set(false);
        StatModuleManager.instance.context = null;
        app.onCreate();
        // Work that onCreate posts to the main looper runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.isMainProcess());
        // the modules started after StatModuleManager.init: the stats reporter is live
        StatReporter reporter = app.getAppComponent().i(StatReporter.class);
        // The component's reporter must be the same object the facade sends through, and it must
        // hold a stats module.
        assertSame(reporter, StatFacade.statReporter);
        assertNotNull(((AppStatistics) reporter).statModule);
        assertTrue(app.component.ready.get());
        assertTrue(app.serviceConnector.connected.get());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(app.lifecycleCallbacks);
        assertEquals("1000", new ChannelManager().getChannelId());
        // the file log printer writes the start to the log folder
        app.flushLog();
        StringBuilder log = new StringBuilder();
        for (File file : new File(LoggerSpecter.getLogCurrentDirPath()).listFiles()) {
            log.append(new String(Files.readAllBytes(file.toPath())));
        }
        assertTrue(log.toString().contains("initLogger  co.zalderia.app"));
    }

    @Test
    public void theChannelIdIsSavedOnlyOnce() {
        // A channel id saved before onCreate is kept; onCreate must not overwrite 2001.
        CacheStore.getInstance().save("channel_id", "2001");
        app.onCreate();
        assertEquals("2001", new ChannelManager().getChannelId());
    }

    @Test
    public void goingToTheBackgroundFlushesTheLogAndTellsTheService() {
        // the phone creates the manifest's providers; this one starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // A plain Activity is enough to move the process lifecycle to the foreground.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(app.isForeground);
        // Counted first so only messages sent after this point are compared.
        int before = serviceMessages(app).size();

        screen.pause().stop();
        // Idled for a second because ProcessLifecycleOwner reports the stop after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Every message sent since the count must carry key 48; comparing as a set ignores how
        // many were sent.
        assertFalse(app.isForeground);
        // (ProcessLifecycleOwner is one per JVM: the Applications of earlier tests hear it too)
        assertEquals(Collections.singleton(48), new HashSet<>(serviceMessages(app).subList(before, serviceMessages(app).size())));

        // Starting the screen again brings the process back to the foreground.
        screen.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isForeground);
    }

    @Test
    public void anotherProcessStartsItsOwnStats() {
        // The only running process listed has this pid but the :vpn name, so isMainProcess returns
        // false.
        ActivityManager.RunningAppProcessInfo vpn = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":vpn", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(vpn));
        assertFalse(app.isMainProcess());

        // In that process the stats reporter takes the VPN service's class name as its activity
        // name.
        AcceleratorApplication.initNonMainProcess(app);
        assertEquals(MetaV2RayVpnService.class.getName(), StatisticsReporter.activityName);
    }

    /** The keys of the messages the app has sent to the VPN service so far. */
    public static List<Integer> serviceMessages(AcceleratorApplication app) {
        // Keys follow the order the broadcasts were sent; a broadcast without a key extra adds -1.
        List<Integer> keys = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.belvetec.ang.action.service".equals(intent.getAction())) {
                keys.add(intent.getIntExtra("key", -1));
            }
        }
        return keys;
    }
}
