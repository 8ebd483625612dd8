/*
 * Holds the rate-us dialog's views in public final fields, set only by the constructor, which
 * stores its arguments unchecked. There is no inflate or bind, so callers look up the views and
 * pass them in the declared order.
 */
package ui.report;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import per.wsj.library.AndRatingBar;

/** View binding of dialog_praise, the rate-us dialog. */
public final class PraiseBinding {

    public final FrameLayout root;
    public final LinearLayout llContainer;
    public final AndRatingBar ratingBar;
    public final TextView cancelText;
    public final TextView startText;

    public PraiseBinding(FrameLayout root, LinearLayout llContainer, AndRatingBar ratingBar,
            TextView cancelText, TextView startText) {
        this.root = root;
        this.llContainer = llContainer;
        this.ratingBar = ratingBar;
        this.cancelText = cancelText;
        this.startText = startText;
    }
}
