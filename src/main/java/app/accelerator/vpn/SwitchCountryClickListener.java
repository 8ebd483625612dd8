/*
 * Handles several clicks on the country-switch screen, choosing behaviour by an action code fixed
 * at construction. Code 0 closes the screen, code 1 clears the search keyword and rebuilds the
 * list, code 2 unchecks the toggle, and any other code checks it.
 */
package app.accelerator.vpn;

import android.view.View;

import co.zalderia.app.main.SwitchCountryActivity;

import kotlin.jvm.internal.Intrinsics;
import ui.report.SwitchCountryBinding;

public final class SwitchCountryClickListener implements View.OnClickListener {
    /**
     * Any value other than 0, 1 or 2 selects the branch that checks the toggle.
     */
    public final int action;
    public final SwitchCountryActivity activity;

    public SwitchCountryClickListener(SwitchCountryActivity switchCountryActivity, int action) {
        this.action = action;
        this.activity = switchCountryActivity;
    }

    @Override
    public final void onClick(View it) {
        SwitchCountryBinding binding = null;
        switch (this.action) {
            case 0: {
                SwitchCountryActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.finish();
                return;
            }
            case 1: {
                SwitchCountryActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The keyword is cleared before refreshList is called, so the refresh sees an
                // empty keyword. Reversing the two calls would rebuild the list with the old
                // filter.
                this$0.getViewModel().getKeyword().setValue("");
                this$0.refreshList();
                return;
            }
            case 2: {
                SwitchCountryActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // A null mBinding leaves binding null, and the following line then throws.
                SwitchCountryBinding currentBinding = this$0.mBinding;
                if (currentBinding != null) {
                    binding = currentBinding;
                }
                // Setting the toggle state from code may also fire any checked-change listener
                // attached to it.
                binding.toggleSwitch.setChecked(false);
                return;
            }
            default: {
                SwitchCountryActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SwitchCountryBinding currentBinding = this$0.mBinding;
                if (currentBinding != null) {
                    binding = currentBinding;
                }
                binding.toggleSwitch.setChecked(true);
                return;
            }
        }
    }
}
