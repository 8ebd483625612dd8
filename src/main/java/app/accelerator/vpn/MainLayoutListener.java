/*
 * Runs on global layout passes and changes the width of the main activity's pending dialog root
 * view to its measured height. A height of 0 means the view is not yet measured, so that pass is
 * skipped.
 */
package app.accelerator.vpn;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import co.zalderia.app.main.MainActivity;

import kotlin.jvm.internal.Intrinsics;

// Keeps the container square by matching its width to its measured height.
public final class MainLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainActivity activity;

    public MainLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Setting the layout params triggers another layout pass and another call, and the equality
     * check makes that pass return, so the loop stops. Example: a 300 by 180 view gets width 180,
     * and the next pass finds 180 by 180 and returns.
     */
    @Override
    public final void onGlobalLayout() {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
            if (!(mainActivity.pendingDialog.includedLayout.rootView.getMeasuredHeight() == 0)) {
                ViewGroup.LayoutParams layoutParams = mainActivity.pendingDialog.includedLayout.rootView.getLayoutParams();
                boolean equal = mainActivity.pendingDialog.includedLayout.rootView.getMeasuredWidth() == mainActivity.pendingDialog.includedLayout.rootView.getMeasuredHeight();
                if (equal) {
                    return;
                }
                layoutParams.width = mainActivity.pendingDialog.includedLayout.rootView.getMeasuredHeight();
                mainActivity.pendingDialog.includedLayout.rootView.setLayoutParams(layoutParams);
            }
    }
}
