/*
 * Mirror of SwitchLeftListener for the right side: it clears the thumb animation, applies right
 * gravity and the right background when checked matches expected, and marks animationFinished.
 */
package app.switchview;

import android.view.Gravity;
import android.view.animation.Animation;

import co.zalderia.app.customview.CustomSwitchView;

public class SwitchRightListener implements Animation.AnimationListener {
    public final CustomSwitchView view;
    public final boolean expected;

    public SwitchRightListener(CustomSwitchView view, boolean expected) {
        this.view = view;
        this.expected = expected;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        view.thumb.clearAnimation();

        // If checked changed while the animation ran, the view keeps its current gravity and
        // background.
        if (view.checked == expected) {
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            view.setBackground(view.rightBackground);
        }

        view.animationFinished = true;

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
