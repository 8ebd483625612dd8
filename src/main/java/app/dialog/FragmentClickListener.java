/*
 * Click handler for CommonDialog buttons. clickType 0 runs the dialog's onCancel callback and any
 * other value runs onConfirm, for example 1 or 7. Either path then dismisses the dialog with state
 * loss allowed.
 */
package app.dialog;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FragmentClickListener implements View.OnClickListener {
    public final int clickType;
    public final CommonDialog owner;

    public final void onClick(View view) {
        switch (this.clickType) {
            case 0:
                FragmentClickListener.onCancelClick(this.owner, view);
                break;
            default:
                FragmentClickListener.onConfirmClick(this.owner, view);
                break;
        }
    }

    public FragmentClickListener(CommonDialog commonDialog, int n) {
        this.clickType = n;
        this.owner = commonDialog;
    }

    static void onCancelClick(CommonDialog dialog, View view) {
        Function0<Unit> onCancel = dialog.onCancel;
        if (onCancel != null) {
            onCancel.invoke();
        }

        // Dismissal still happens when no callback is set. If the callback throws, dismissal is
        // skipped.
        dialog.dismissSilently();
    }

    static void onConfirmClick(CommonDialog dialog, View view) {
        Function0<Unit> onConfirm = dialog.onConfirm;
        if (onConfirm != null) {
            onConfirm.invoke();
        }

        dialog.dismissSilently();
    }
}
