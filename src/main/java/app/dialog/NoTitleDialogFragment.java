package app.dialog;

import android.app.Dialog;

import co.zalderia.app.R;

import logging.Logger2;

/**
 * Dialogs from this fragment always use the NoTitleDialog style returned by getTheme().
 */
public abstract class NoTitleDialogFragment extends BaseDialogFragment {

    public Logger2 logger2 = Logger2.create(this.getClass().getName());
    public NoTitleDialogFragment() {
    }

    public Dialog createDialog() {
        final Dialog dialog = new Dialog(requireContext(), getTheme());

        return dialog;
    }


    @Override
    public int getTheme() {
        return R.style.NoTitleDialog;
    }

}
