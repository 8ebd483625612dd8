package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import app.settings.AppCache;
import co.zalderia.app.net.download.DownloadTaskCallback;
import co.zalderia.app.net.download.SomeFileDownUpTask;
import co.zalderia.app.R;
import co.zalderia.app.StandIns;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.main.MainActivityTest;
import co.zalderia.app.splash.SplashActivityTest;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import standin.ApiServer;

/** The in-app update that the main screen checks for at its start, against the API stand-in's update info and APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Version 2 is on offer, and no suggestion has been shown today. */
    @Before
    public void offerVersion2() throws Exception {
        StandIns.start();
        StandIns.api.publishUpdate(2, ApiServer.placeholderApk(2));
        AppCache.configStore.getValue().remove("show_version_update_last_time");
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        offerVersion2();
    }

    /** Opens the main screen and waits until the update info has picked a panel or none. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 1)).setup();
        activity = controller.get();
        MainActivityTest.await(() -> panel(false) != null);
    }

    /** The first update panel in the content view (the one showing, if visible). */
    private View panel(boolean visible) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.findViewById(R.id.ll_upgrade) != null && (!visible || child.getVisibility() == View.VISIBLE)) {
                return child;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) panel(true).findViewById(id)).getText().toString();
    }

    private static long installedVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /** The installed version is in no tip range and not forced: no panel shows. */
    @Test
    public void noUpdateShowsNothing() throws Exception {
        StandIns.api.publishUpdate(0, null);
        start();
        assertNull(panel(true));
    }

    /** A suggested update shows its release notes once a day; cancel closes the panel. */
    @Test
    public void suggestedUpdateOnceADay() throws Exception {
        start();
        assertEquals("New version", text(R.id.title));
        assertEquals("Version 2: faster connections", text(R.id.desc));
        assertEquals("Cancel", text(R.id.cancel));
        panel(true).findViewById(R.id.cancel).performClick();
        assertNull(panel(true));

        controller.pause().stop().destroy();
        start();
        assertNull(panel(true));
    }

    /**
     * Update downloads the APK with its progress under the notes, then hands it to the installer
     * (one FileProvider root a JVM: every test has its own cache folder).
     */
    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        start();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start asked for (the notification permission)
        }
        panel(true).findViewById(R.id.confirm).performClick();
        assertEquals("Downloading the new version", text(R.id.title));
        MainActivityTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://co.zalderia.app.fileprovider/update/zalderia-2.apk", install.getData().toString());
        File apk = new File(activity.getCacheDir(), "update/zalderia-2.apk");
        assertArrayEquals(StandIns.api.apk, Files.readAllBytes(apk.toPath()));
        assertEquals("Version 2: faster connections\n100%", text(R.id.desc));

        // the panel's install button checks the APK's MD5 again; an install that can't start fails
        shadowOf(activity.getApplication()).checkActivities(true);
        try {
            panel(true).findViewById(R.id.confirm).performClick();
            MainActivityTest.await(() -> text(R.id.title).equals("Error"));
            assertEquals("Install failed.", text(R.id.desc));
        } finally {
            shadowOf(activity.getApplication()).checkActivities(false);
        }
    }

    /** A download that fails shows the error panel with download failed. */
    @Test
    public void downloadErrorShowsDownloadFailed() throws Exception {
        start();
        StandIns.api.apk = null;
        panel(true).findViewById(R.id.confirm).performClick();
        MainActivityTest.await(() -> text(R.id.title).equals("Error"));
        assertEquals("Download failed.", text(R.id.desc));
        assertEquals("Retry", text(R.id.confirm));
    }

    /** A forced update's cancel button exits the app. */
    @Test
    public void forcedUpdateCancelExits() throws Exception {
        StandIns.api.publishUpdate(2, ApiServer.placeholderApk(2), installedVersion());
        start();
        assertEquals("Exit", text(R.id.cancel));
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SplashActivityTest.NoExit());
        try {
            panel(true).findViewById(R.id.cancel).performClick();
            fail("the app didn't exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** An upload's answer is closed whatever its status, so its connection is given back. */
    @Test
    public void anUploadErrorClosesTheAnswer() {
        boolean[] closed = {false};
        Request request = new Request.Builder().url("https://rpt.report-host.example/upload").build();
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(500).message("error")
                .body(ResponseBody.create(null, 0, Okio.buffer(new ForwardingSource(new Buffer()) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                }))).build();
        new DownloadTaskCallback(new SomeFileDownUpTask(2, request.url().toString(), "log", "log.zip"))
                .onResponse(SomeFileDownUpTask.getClient().newCall(request), response);
        assertTrue(closed[0]);
    }
}
