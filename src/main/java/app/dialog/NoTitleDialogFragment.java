/*
 * Abstract base whose theme is R.style.NoTitleDialog. createDialog builds its Dialog through
 * getTheme(), so a subclass that overrides getTheme changes the dialog too.
 */
package app.dialog;

import android.app.Dialog;

import co.zalderia.app.R;

public abstract class NoTitleDialogFragment extends BaseDialogFragment {

    public NoTitleDialogFragment() {
    }

    public Dialog createDialog() {
        // requireContext throws IllegalStateException when the fragment is not attached.
        final Dialog dialog = new Dialog(requireContext(), getTheme());

        return dialog;
    }


    @Override
    public int getTheme() {
        return R.style.NoTitleDialog;
    }

}
