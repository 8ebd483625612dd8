package co.zalderia.app.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.statusbar.StatusBarUtils;

/**
 * How a screen's status bar looks (StatusBarAnnotation.type): COLOR is a bar in the annotation's
 * colour above the content; PIC lets the content (a picture) show through a transparent bar. Both
 * then use dark icons when isDark is set and shift the annotation's views below the bar.
 */
public enum StatusBarType {
    COLOR {
        @Override
        public void apply(Object host, Activity activity, StatusBarAnnotation annotation) {
            StatusBarUtils.setStatusBarForColorType(host, activity, annotation.statusColor(), annotation.isDark());
            StatusBarUtils.applyStatusBarOffset(host, annotation, StatusBarUtils.findWindow(host, activity));
        }
    },
    PIC {
        @Override
        public void apply(Object host, Activity activity, StatusBarAnnotation annotation) {
            Window window = StatusBarUtils.findWindow(host, activity);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            StatusBarUtils.setContentFitsSystemWindows(window, false);
            StatusBarUtils.setLightStatusBar(window, annotation.isDark());
            StatusBarUtils.applyStatusBarOffset(host, annotation, window);
        }
    };

    public abstract void apply(Object host, Activity activity, StatusBarAnnotation annotation);
}
