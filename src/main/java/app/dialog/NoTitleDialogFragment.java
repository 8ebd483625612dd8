package app.dialog;

import android.app.Dialog;

import co.zalderia.app.R;

import logger.Logger;

/**
 * Dialogs from this fragment always use the NoTitleDialog style returned by getTheme().
 */
public abstract class NoTitleDialogFragment extends BaseDialogFragment {

    public Logger logger2 = Logger.create(this.getClass().getName());
    public NoTitleDialogFragment() {
    }

    public Dialog createDialog() {
        final Dialog dialog = new Dialog(l(), getTheme());

        return dialog;
    }


    @Override
    public int getTheme() {
        return R.style.NoTitleDialog;
    }

}
