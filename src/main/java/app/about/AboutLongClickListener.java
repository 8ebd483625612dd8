/*
 * On a long press, shows a dialog whose message is the MidProvider.getMid value for the
 * application instance, with a copy button handled by CopyMidClickListener and a cancel button
 * that just dismisses.
 */
package app.about;

import android.app.AlertDialog;
import android.view.View;

import app.device.MidProvider;
import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;
import co.zalderia.app.about.AboutActivity;

public final class AboutLongClickListener implements View.OnLongClickListener {

  public final AboutActivity activity;

  public AboutLongClickListener(AboutActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View view) {

    AboutActivity home = activity;
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(home);
      builder.setMessage(MidProvider.getMid(AcceleratorApplication.instance));
      builder.setPositiveButton(
        R.string.copy, new CopyMidClickListener(home));
      builder.setNegativeButton(
        R.string.cancel, DismissDialogListener.INSTANCE);
      builder.create().show();
    }

    // Returning true marks the long press as consumed.
    return true;
  }
}
