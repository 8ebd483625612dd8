/*
 * Dialog key listener that consumes the back key, so a dialog using it cannot be closed with back.
 * All other keys pass through.
 */
package app.privacy.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public static final BackKeyListener INSTANCE = new BackKeyListener();

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        //keyCode=4表示返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
