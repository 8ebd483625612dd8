/*
 * A Dialog whose show() does nothing when there is no context, or when a wrapped activity is null
 * or finishing. It also swallows any exception thrown by the platform show.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import logging.Logger2;
import logholder.LogHolder;

public class SafeDialog extends Dialog {

    public Logger2 logger = Logger2.create(SafeDialog.class.getName());

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    public void show() {
        if (getContext() == null) {
            return;
        }

        // Skip showing when the hosting activity is gone or finishing.
        if (getContext() instanceof ContextThemeWrapper) {
            Activity activity = null;
            try {
                // If the base context is not an Activity, the ClassCastException is caught and
                // logged, and the dialog is not shown.
                activity = (Activity) ((ContextThemeWrapper) getContext()).getBaseContext();
                if (activity == null) {
                    return;
                } else {
                    if (activity.isFinishing()) {
                        return;
                    }
                }
            } catch (Exception e) {
                LogHolder.printer.error(logger.tag, e);
                return;
            }
        }

        try {
            // Exceptions here are dropped without logging, so callers cannot tell that the dialog
            // failed to appear.
            super.show();
        } catch (Exception e) {
            // ignored
        }
    }
}
