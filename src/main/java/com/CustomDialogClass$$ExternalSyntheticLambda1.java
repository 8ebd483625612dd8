/*
 * Stateless click listener with a native onClick; its static block calls DtcLoader and Hidden0 for
 * this class when the class is first loaded.
 */
package com;

import android.content.DialogInterface;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public final class CustomDialogClass$$ExternalSyntheticLambda1 implements DialogInterface.OnClickListener {
    static {
        DtcLoader.registerNativesForClass(3, CustomDialogClass$$ExternalSyntheticLambda1.class);
        Hidden0.special_clinit_3_20(CustomDialogClass$$ExternalSyntheticLambda1.class);
    }

    public final native void onClick(DialogInterface dialogInterface, int i);
}
