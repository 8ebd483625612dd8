package app.dialog;

import android.widget.RatingBar;

/**
 * Keeps the user from lowering the rating to zero stars.
 */
public final class MinRatingListener implements RatingBar.OnRatingBarChangeListener {
    public static final MinRatingListener INSTANCE = new MinRatingListener();

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user input is clamped, e.g. dragging to 0 snaps back to 1; code can still set 0.
        if (fromUser && rating == 0.0f) {
            ratingBar.setRating(1.0f);
        }
    }
}
