/*
 * Click listener that keeps the CustomDialogClass and string it is built with in f$0 and f$1. Its
 * onClick is declared native, and the static block calls DtcLoader and Hidden0 for this class when
 * the class is first loaded.
 */
package com;

import android.content.DialogInterface;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public final class CustomDialogClass$$ExternalSyntheticLambda0 implements DialogInterface.OnClickListener {
    public final CustomDialogClass f$0;
    public final String f$1;

    static {
        DtcLoader.registerNativesForClass(2, CustomDialogClass$$ExternalSyntheticLambda0.class);
        Hidden0.special_clinit_2_20(CustomDialogClass$$ExternalSyntheticLambda0.class);
    }

    public CustomDialogClass$$ExternalSyntheticLambda0(CustomDialogClass customDialogClass, String str) {
        f$0 = customDialogClass;
        f$1 = str;
    }

    public final native void onClick(DialogInterface dialogInterface, int i);
}
