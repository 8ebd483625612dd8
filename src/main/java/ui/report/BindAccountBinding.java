/*
 * Carries the Google account binding screen's views in public final fields, filled only through
 * the constructor, which stores its arguments as passed. There is no inflate or bind method, so no
 * view lookup or missing-view check happens here.
 */
package ui.report;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/** View binding of activity_bind_account, the Google account binding screen. */
public final class BindAccountBinding {

    public final ConstraintLayout root;
    public final SimpleDraweeView progressImage;
    public final ImageView backButton;
    public final LinearLayout progressLayout;
    public final LinearLayout googleButton;
    public final RelativeLayout titleBar;
    public final TextView explainText;
    public final TextView explainSubtitle;
    public final TextView progressText;
    public final TextView titleText;

    /**
     * Four TextView parameters sit together at the end, so a swapped argument still compiles.
     * Their order must match explainText, explainSubtitle, progressText, titleText.
     */
    public BindAccountBinding(ConstraintLayout root, SimpleDraweeView progressImage,
            ImageView backButton, LinearLayout progressLayout, LinearLayout googleButton,
            RelativeLayout titleBar, TextView explainText, TextView explainSubtitle,
            TextView progressText, TextView titleText) {
        this.root = root;
        this.progressImage = progressImage;
        this.backButton = backButton;
        this.progressLayout = progressLayout;
        this.googleButton = googleButton;
        this.titleBar = titleBar;
        this.explainText = explainText;
        this.explainSubtitle = explainSubtitle;
        this.progressText = progressText;
        this.titleText = titleText;
    }
}
