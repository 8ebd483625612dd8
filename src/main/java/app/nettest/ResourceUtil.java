/*
 * Looks up strings, colors and drawables from the application's Resources, calling
 * LanguageUtil.applyLocale on them before every lookup.
 */
package app.nettest;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import co.zalderia.app.AcceleratorApplication;

import androidx.core.content.res.ResourcesCompat;

public class ResourceUtil {

    public static int getColor(int resId) {
        Resources resources = getResources();
        // API 23 and up use ResourcesCompat with no theme; older releases fall back to the older
        // Resources.getColor.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ResourcesCompat.getColor(resources, resId, null) : resources.getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        Resources resources = getResources();
        return ResourcesCompat.getDrawable(resources, resId, null);
    }

    public static Resources getResources() {
        // Applied on every call rather than once, so each lookup sees whatever applyLocale sets at
        // that moment.
        LanguageUtil.applyLocale(AcceleratorApplication.instance.getResources());
        return AcceleratorApplication.instance.getResources();
    }

    public static String getString2(int resId) {
        return getResources().getString(resId);
    }

    /** getString2, under the name most callers use. */
    public static String getString(int resId) {
        return getString2(resId);
    }
}
