/*
 * Builds an AlertDialog from a title, a message and two button labels. The positive button always
 * gets a listener that holds this dialog and positiveData. When readyToExitBtn is true, the dialog
 * can be dismissed with back or an outside touch, gains a negative button, and on show gives both
 * buttons equal layout weight. When it is false, only the positive button is added and the dialog
 * cannot be cancelled.
 */
package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public class CustomDialogClass extends AlertDialog {

    public Activity activity;

    static {
        DtcLoader.registerNativesForClass(4, CustomDialogClass.class);
        Hidden0.special_clinit_4_40(CustomDialogClass.class);
    }

    static native void _lambda$new$1(DialogInterface dialogInterface, int i);

    public CustomDialogClass(Activity activity, String title, String message, boolean readyToExitBtn, String leftBtnText, String rightBtnText, String positiveData) {
        super(activity);
        this.activity = activity;
        setMessage(message);
        // The same flag decides cancelability, outside-touch dismissal and whether the negative
        // button exists.
        setCancelable(readyToExitBtn);
        setCanceledOnTouchOutside(readyToExitBtn);
        setButton(DialogInterface.BUTTON_POSITIVE, rightBtnText, new CustomDialogClass$$ExternalSyntheticLambda0(this, positiveData));
        if (readyToExitBtn) {
            setButton(DialogInterface.BUTTON_NEGATIVE, leftBtnText, new CustomDialogClass$$ExternalSyntheticLambda1());
            // The buttons exist once the dialog is shown.
            setOnShowListener(dialog -> {
                Button positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = getButton(DialogInterface.BUTTON_NEGATIVE);
                // Casts the buttons' params to LinearLayout.LayoutParams. The one params object,
                // with weight 100, is then given to both buttons, so they get equal weight and
                // split the row evenly.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                params.weight = 100.0f;
                negativeButton.setLayoutParams(params);
                positiveButton.setLayoutParams(params);
            });
        }
        setTitle(title);
    }

    native void _lambda$new$0$com_CustomDialogClass(String str, DialogInterface dialogInterface, int i);

    public native void setTypeeee();
}
