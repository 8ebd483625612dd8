package app.accelerator.vpn;

import android.view.View;

/**
 * It holds no state, so the single INSTANCE can be shared by any number of views.
 */
public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    // Clicks are consumed without any action.
    @Override
    public final void onClick(View view) {
    }
}
