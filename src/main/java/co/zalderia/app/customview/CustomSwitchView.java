package co.zalderia.app.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import app.switchview.SwitchLeftListener;
import app.switchview.SwitchRightListener;

import co.zalderia.app.R;

/**
 * An on/off switch: a thumb that sits on the left (off, {@link #leftBackground}) or on the right
 * (on, {@link #rightBackground}). A tap slides the thumb across; the listeners of app.switchview
 * put gravity and background in place when the slide ends.
 */
public class CustomSwitchView extends LinearLayout implements View.OnClickListener {

    /** Told of every tap, then of the new state. */
    public interface OnSwitchChangeListener {
        void onClick();

        void onSwitchChange(boolean checked);
    }

    /** The same listener for callers that only want the new state, under this name. */
    public interface OnSelectionChangedListener extends OnSwitchChangeListener {
        void onSelectionChanged(boolean checked);

        @Override
        default void onClick() {
        }

        @Override
        default void onSwitchChange(boolean checked) {
            onSelectionChanged(checked);
        }
    }

    /** The same listener again, under the name the server-select callback uses. */
    public interface SwitchListener extends OnSwitchChangeListener {
        void onServerSelectChanged(boolean checked);

        @Override
        default void onClick() {
        }

        @Override
        default void onSwitchChange(boolean checked) {
            onServerSelectChanged(checked);
        }
    }

    private static final long SLIDE_MS = 200L;

    public final View thumb;
    public boolean checked;
    public final Drawable leftBackground;
    public final Drawable rightBackground;
    /** False while the thumb slides; taps are ignored until it is back to true. */
    public boolean animationFinished = true;

    private OnSwitchChangeListener listener;

    public CustomSwitchView(Context context) {
        this(context, null);
    }

    public CustomSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftBackground = context.getDrawable(R.drawable.bg_switch_off);
        rightBackground = context.getDrawable(R.drawable.bg_switch_on);
        int padding = dp(2);
        setPadding(padding, padding, padding, padding);
        thumb = new View(context);
        thumb.setBackground(context.getDrawable(R.drawable.bg_switch_thumb));
        addView(thumb, new LayoutParams(dp(24), dp(24)));
        setSwitchStatus(false);
        setOnClickListener(this);
    }

    /** Sets the state at once, without a slide and without telling the listener. */
    public void setSwitchStatus(boolean checked) {
        this.checked = checked;
        thumb.clearAnimation();
        animationFinished = true;
        setGravity(Gravity.CENTER_VERTICAL | (checked ? Gravity.RIGHT : Gravity.LEFT));
        setBackground(checked ? rightBackground : leftBackground);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (!animationFinished) {
            return;
        }
        if (listener != null) {
            listener.onClick();
        }
        checked = !checked;
        if (!isShown() || getWidth() == 0) {
            // nothing on the screen to slide: take the new place at once
            setSwitchStatus(checked);
        } else {
            slideThumb();
        }
        if (listener != null) {
            listener.onSwitchChange(checked);
        }
    }

    private void slideThumb() {
        animationFinished = false;
        float distance = getWidth() - getPaddingLeft() - getPaddingRight() - thumb.getWidth();
        TranslateAnimation slide = new TranslateAnimation(0f, checked ? distance : -distance, 0f, 0f);
        slide.setDuration(SLIDE_MS);
        slide.setAnimationListener(checked
                ? new SwitchRightListener(this, true)
                : new SwitchLeftListener(this, false));
        thumb.startAnimation(slide);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
