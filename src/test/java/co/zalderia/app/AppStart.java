package co.zalderia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start (README): plays the phone's part and no more. It opens the launcher activity, or the
 * activity named by -Dactivity= (with the apps named by -Dapps= installed), as a link to the URI given by -Ddata= when asked, starts each activity that the app asks for, lets the main looper
 * run, taps the view named by -Dtap= (an id name) when asked, prints what is showing and saves the
 * screen as target/screen.png. It prints each activity the app starts with its extras, and a
 * failure to open one instead of failing itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        String apps = System.getProperty("apps");
        if (apps != null && !apps.isEmpty()) {
            for (String label : apps.split(",")) {
                installApp(label);
            }
        }
        // The phone's user has given this app the VPN consent.
        ShadowVpnService.setPrepareResult(null);
        // the phone's shared storage is mounted (the stats cache is kept there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = System.getProperty("activity");
        Intent intent = name == null || name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        String data = System.getProperty("data");
        if (data != null && !data.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        Activity activity = launch(intent);
        String tap = System.getProperty("tap");
        if (tap != null && !tap.isEmpty()) {
            View target = find(activity, tap);
            System.out.println("tap " + tap + (target == null ? ": not on the screen" : ""));
            if (target != null) {
                target.performClick();
                activity = follow(activity);
            }
        }
        System.out.println("showing: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (View root : roots(activity)) {
            for (String text : texts(root, new ArrayList<>())) {
                System.out.println("  " + text);
            }
        }
        View screen = roots(activity).get(roots(activity).size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screen.png");
    }

    /** Installs an app with a launcher activity on the phone: package app.example.<label in lower case>. */
    public static void installApp(String label) {
        String packageName = "app.example." + label.toLowerCase(Locale.ROOT);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager phone = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        phone.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        phone.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        phone.addIntentFilterForActivity(main, launcher);
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return follow(Robolectric.buildActivity(type, intent).setup().get());
    }

    /**
     * Lets the looper run (5 s of its time, 2 s of real time for the app's threads and servers) and
     * runs the services the app starts, then opens the activity the app started last, as the phone would.
     */
    private static Activity follow(Activity current) throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
            PhoneServices.run();
            Thread.sleep(50);
        }
        Intent next = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                next = i;
            }
        }
        if (next == null) {
            return current;
        }
        System.out.println("started: " + next.getComponent().getClassName() + " " + extras(next));
        try {
            return launch(next);
        } catch (Throwable e) {
            System.out.println("could not open " + next.getComponent().getClassName() + ": " + e);
            return current;
        }
    }

    private static String extras(Intent intent) {
        List<String> out = new ArrayList<>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                out.add(key + "=" + intent.getExtras().get(key));
            }
        }
        return out.toString();
    }

    /** The activity's window, then the dialogs shown over it. */
    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View found = null;
        for (View root : roots(activity)) {
            View v = id == 0 ? null : root.findViewById(id);
            found = v != null && v.isShown() ? v : found;
        }
        return found;
    }

    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
