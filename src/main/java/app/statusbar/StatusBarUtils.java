/*
 * Styles the status bar of activities and dialog fragments on API 23 and above, and most effects
 * are gated by isMarshmallowOrAbove. setStatusBar reads a StatusBarAnnotation from the activity
 * class and hands it to the annotation's type; otherwise it falls back to setStatusBarForColorType
 * with white and light mode. setStatusBarForColorType resolves a color by resource name, picks the
 * dialog window over the activity window through findWindow, makes the content fit system windows,
 * paints the bar and toggles light mode. applyStatusBarOffset pushes annotated views down by the
 * status bar height through padding, height or top margin, and uses view tags so that each view is
 * shifted at most once.
 */
package app.statusbar;

import androidx.core.content.res.ResourcesCompat;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;
import co.zalderia.app.util.statusbar.StatusBarAnnotation;
import co.zalderia.app.util.statusbar.StatusBarType;
import co.zalderia.app.util.statusbar.StatusBarTypeAnnotationBuilder;

import logging.Logger2;
import logholder.LogHolder;
import logsink.LogSink;

/**
 * Static helpers only; resource lookups go through AcceleratorApplication.instance, so it must be
 * set before any of them run.
 */
public class StatusBarUtils {
    /**
     * Logs failed view id lookups and each status bar call.
     */
    public static final Logger2 logger = Logger2.create(StatusBarUtils.class.getName());

    static {
        StatusBarTypeAnnotationBuilder whiteBuilder = new StatusBarTypeAnnotationBuilder();
        StatusBarType type = whiteBuilder.type = StatusBarType.COLOR;
        StatusBarTypeAnnotationBuilder blackBuilder = new StatusBarTypeAnnotationBuilder();
        blackBuilder.type = type;
    }

    /**
     * Shifts the views named by the annotation below the status bar.
     * View tags -123, -124 and -125 mark views that were already shifted.
     */
    public static void applyStatusBarOffset(Object host, StatusBarAnnotation annotation, Window window) {
        // Root searched for the views to shift: the window decor for non-fragments, else the
        // fragment's view, else the decor of a dialog fragment's window when the view does not
        // exist yet; it can end up null, and then every step below does nothing.
        View decorView;
        if (!(host instanceof Fragment)) {
            decorView = window.getDecorView();
        } else {
            decorView = ((Fragment) host).getView();
            if (decorView == null) {
                Dialog dialog;
                if (host instanceof DialogFragment) {
                    dialog = ((DialogFragment) host).getDialog();
                } else {
                    dialog = null;
                }
                if (dialog != null && dialog.getWindow() != null) {
                    decorView = dialog.getWindow().getDecorView();
                } else {
                    decorView = null;
                }
            }
        }
        // A name that does not resolve gives 0, which skips the padding step.
        int paddingViewId = getViewId(annotation.paddingOffsetId());
        if (isMarshmallowOrAbove() && paddingViewId != 0 && decorView != null) {
            View view = decorView.findViewById(paddingViewId);
            if (view != null) {
                Object tag = view.getTag(-124);
                if (tag == null || !(Boolean) tag) {
                    int paddingLeft = view.getPaddingLeft();
                    int paddingTop = view.getPaddingTop();
                    // Top padding grows by the bar height; for example, 8 px padding with a 63 px
                    // bar becomes 71 px.
                    view.setPadding(paddingLeft, getStatusBarHeight() + paddingTop, view.getPaddingRight(), view.getPaddingBottom());
                    view.setTag(-124, Boolean.TRUE);
                }
            }
        }
        String[] heightViewNames = annotation.changHeightViewId();
        for (String name : heightViewNames) {
            if (!TextUtils.isEmpty(name)) {
                int heightViewId = getViewId(name);
                if (heightViewId != 0 && decorView != null && isMarshmallowOrAbove()) {
                    View view = decorView.findViewById(heightViewId);
                    if (view != null) {
                        Object tag = view.getTag(-125);
                        if (tag == null || !(Boolean) tag) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            int height = layoutParams.height;
                            // For example, a 48 px height with a 63 px bar becomes 111 px, and the
                            // layout params are set again so the new height takes effect.
                            layoutParams.height = getStatusBarHeight() + height;
                            view.setLayoutParams(layoutParams);
                            view.setTag(-125, Boolean.TRUE);
                        }
                    }
                }
            }
        }
        // needOffsetId is a single name: an empty name is skipped, otherwise it is resolved and
        // passed on like the integer ids below.
        for (String name : new String[]{annotation.needOffsetId()}) {
            if (!TextUtils.isEmpty(name)) {
                applyMarginOffset(decorView, getViewId(name));
            }
        }
        int[] offsetViewIds = annotation.needOffsetIdRes();
        for (int offsetViewId : offsetViewIds) {
            // Zero entries are skipped because 0 is never a valid resource id.
            if (offsetViewId != 0) {
                applyMarginOffset(decorView, offsetViewId);
            }
        }
    }

    public static int getViewId(String name) {
        // getIdentifier returns 0 when the app package has no id resource of that name; the miss
        // is logged only for non-empty names, and callers treat the 0 as a skip.
        int identifier = getAppResources().getIdentifier(name, "id", AcceleratorApplication.instance.getPackageName());
        if (identifier == 0 && !TextUtils.isEmpty(name)) {
            Logger2 log = logger;
            Object[] args = {name};
            String tag = log.tag;
            ((LogSink) LogHolder.delegate.p).log(tag, "getResourceId() id, resName=%s", args);
        }
        return identifier;
    }

    public static Resources getAppResources() {
        return AcceleratorApplication.instance.getResources();
    }

    public static int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension; if the lookup fails the height is 0,
        // and the shifting methods add nothing.
        int identifier = getAppResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? getAppResources().getDimensionPixelSize(identifier) : 0;
    }

    /**
     * A dialog fragment's status bar is styled on its own window; other hosts, or a dialog
     * fragment with no dialog yet, use the activity window.
     */
    public static Window findWindow(Object host, Activity activity) {
        Window window = activity.getWindow();
        Dialog dialog;
        if (host instanceof DialogFragment) {
            dialog = ((DialogFragment) host).getDialog();
        } else {
            dialog = null;
        }
        return dialog != null ? dialog.getWindow() : window;
    }

    /**
     * Uses the same once-only tag pattern as the padding and height steps, with tag -123 for
     * margins, so a repeat call on the same view adds nothing; the cast expects margin layout
     * params.
     */
    public static void applyMarginOffset(View root, int viewId) {
        if (isMarshmallowOrAbove() && viewId != 0 && root != null) {
            View view = root.findViewById(viewId);
            if (view != null) {
                Object tag = view.getTag(-123);
                if (tag != null && (Boolean) tag) {
                    return;
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int leftMargin = layoutParams.leftMargin;
                int topMargin = layoutParams.topMargin;
                // For example, a top margin of 16 px with a 63 px bar becomes 79 px.
                layoutParams.setMargins(leftMargin, getStatusBarHeight() + topMargin, layoutParams.rightMargin,
                        layoutParams.bottomMargin);
                view.setTag(-123, Boolean.TRUE);
            }
        }
    }

    public static void setContentFitsSystemWindows(Window window, boolean fits) {
        if (isMarshmallowOrAbove()) {
            // Targets the first child of the content frame, which is the root of the set layout;
            // an empty frame is left alone.
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                if (child != null) {
                    child.setFitsSystemWindows(fits);
                }
            }
        }
    }

    public static void setStatusBar(Activity activity) {
        if (isMarshmallowOrAbove()) {
            Class<?> clazz = activity.getClass();
            logger.info("setStatusBar " + clazz + " " + activity);
            // Activities without the annotation get the default white bar with light mode on.
            if (clazz.isAnnotationPresent(StatusBarAnnotation.class)) {
                StatusBarAnnotation annotation = clazz.getAnnotation(StatusBarAnnotation.class);
                if (annotation != null && isMarshmallowOrAbove()) {
                    // The annotation's type decides how the bar is styled; the activity is passed
                    // as both the host and the activity.
                    annotation.type().apply(activity, activity, annotation);
                }
            } else {
                setStatusBarForColorType(activity, activity, "white", true);
            }
        }
    }

    /**
     * Returns true whenever the API level allows it, even when the window or its context is null
     * and nothing changes.
     */
    public static boolean setLightStatusBar(Window window, boolean light) {
        if (isMarshmallowOrAbove()) {
            if (isMarshmallowOrAbove() && window != null && window.getContext() != null) {
                View decorView = window.getDecorView();
                int systemUiVisibility = decorView.getSystemUiVisibility();
                int visibility;
                // 0x2000: SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                if (light) {
                    visibility = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    visibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // Writes only when the flags actually differ, so a repeat call with the same value
                // does nothing.
                if (decorView.getSystemUiVisibility() != visibility) {
                    decorView.setSystemUiVisibility(visibility);
                }
            }
            return true;
        }
        return false;
    }

    public static void setStatusBarForColorType(Object host, Activity activity, String colorName, boolean light) {
        // An unknown color name falls back to R.color.white, so a bad name gives a white bar
        // instead of a resource lookup failure.
        int identifier = getAppResources().getIdentifier(colorName, "color", AcceleratorApplication.instance.getPackageName());
        if (identifier == 0) {
            identifier = R.color.white;
        }
        logger.info("setStatusBarForColorType " + activity);
        Window window = findWindow(host, activity);
        setContentFitsSystemWindows(window, true);
        Resources resources = getAppResources();
        // Both branches resolve the same color; the plain Resources.getColor call serves levels
        // below API 23.
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ResourcesCompat.getColor(resources, identifier, null) : resources.getColor(identifier);
        if (isMarshmallowOrAbove()) {
            // clear FLAG_TRANSLUCENT_STATUS, set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only shows when translucent status is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why the flags are changed first.
            window.setStatusBarColor(color);
        }
        // light set to true asks for dark status bar icons, which suits a light bar such as the
        // white default.
        setLightStatusBar(window, light);
    }

    /**
     * API 23 is the first level with the light status bar flag, and most of the helpers here are
     * gated on this check.
     */
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
