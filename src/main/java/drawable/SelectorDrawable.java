package drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows one of the children of its {@link SelectorState}: the one that
 * {@link #selectDrawable(int)} picked, or nothing while the index is -1.
 */
public abstract class SelectorDrawable extends Drawable {
    public SelectorState containerState;
    public int currentIndex = -1;
    public Drawable currentDrawable;
    public Drawable lastDrawable;

    public abstract SelectorState cloneConstantState();

    public void setConstantState(SelectorState state) {
        containerState = state;
    }

    @Override
    public ConstantState getConstantState() {
        return containerState;
    }

    /** Makes the child ready to be shown: this drawable's state and bounds. */
    public void prepareDrawable(Drawable child) {
        child.setState(getState());
        child.setBounds(getBounds());
    }

    /** Shows child idx (none for an index out of range); true when the shown child changed. */
    public boolean selectDrawable(int idx) {
        if (idx == currentIndex) {
            return false;
        }
        lastDrawable = currentDrawable;
        if (containerState != null && idx >= 0 && idx < containerState.childCount) {
            currentDrawable = containerState.getChild(idx);
            currentIndex = idx;
            if (currentDrawable != null) {
                prepareDrawable(currentDrawable);
            }
        } else {
            currentDrawable = null;
            currentIndex = -1;
        }
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (currentDrawable != null) {
            currentDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentDrawable != null) {
            currentDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (currentDrawable != null) {
            currentDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (currentDrawable != null) {
            currentDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return currentDrawable == null ? PixelFormat.TRANSPARENT : currentDrawable.getOpacity();
    }

    /**
     * The children of a selector drawable. A copy shares the children of the state it copies.
     */
    public abstract static class SelectorState extends ConstantState {
        public final SelectorDrawable owner;
        public final Resources res;
        public Drawable[] children;
        public int childCount;

        public SelectorState(SelectorState orig, SelectorDrawable owner, Resources res) {
            this.owner = owner;
            this.res = res;
            if (orig != null) {
                children = orig.children;
                childCount = orig.childCount;
            } else {
                children = new Drawable[10];
            }
        }

        public Drawable getChild(int index) {
            return children[index];
        }

        /** Gives each child its own copy of its state. */
        public void mutate() {
            Drawable[] copy = new Drawable[children.length];
            for (int i = 0; i < childCount; i++) {
                copy[i] = children[i] == null ? null : children[i].mutate();
            }
            children = copy;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
