package app.nettest;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import co.zalderia.app.AcceleratorApplication;

import rescompat.ResourcesHelper;

public class ResourceUtil {

    public static int getColor(int resId) {
        Resources resources = getResources();
        ThreadLocal<TypedValue> typedValueCache = ResourcesHelper.typedValueCache;
        // The API 23+ path resolves with a null theme.
        return Build.VERSION.SDK_INT >= 23 ? ResourcesHelper.Api23.getColor(resources, resId, null) : resources.getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        Resources resources = getResources();
        return ResourcesHelper.getDrawable(resources, resId, null);
    }

    /**
     * Applies the app's chosen locale on every call, so strings follow the current language
     * setting.
     */
    public static Resources getResources() {
        LanguageUtil.applyLocale(AcceleratorApplication.instance.getResources());
        return AcceleratorApplication.instance.getResources();
    }

    public static String getString2(int resId) {
        return getResources().getString(resId);
    }
}
