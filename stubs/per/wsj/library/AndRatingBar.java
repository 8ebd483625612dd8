// Stand-in for AndRatingBar of the AndRatingBar library (per.wsj.library), which is not served
// here: a RatingBar, as the app uses it (rating, change listener), with the framework's stars.
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AndRatingBar extends RatingBar {

    public AndRatingBar(Context context) {
        super(context);
    }

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
