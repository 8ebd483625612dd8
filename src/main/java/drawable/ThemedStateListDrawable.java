/*
 * Its shared StateListState holds one state set per child. On every state change, and after a
 * theme is applied, the drawable selects the first child whose set matches. setConstantState
 * installs a state and keeps the current child index pointing into it. mutate copies the state
 * sets once, so later edits do not reach other drawables built from the same constant state.
 */
package drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

/**
 * Selector drawable that shows the child whose state set matches the current drawable state,
 * falling back to the child registered for the wildcard state set.
 */
@SuppressLint("RestrictedAPI")
public class ThemedStateListDrawable extends SelectorDrawable {
    /**
     * Typed view of containerState. It is assigned only in setConstantState, and only when the
     * state passed in is a StateListState.
     */
    public StateListState mStateListState;
    public boolean mMutated;

    public ThemedStateListDrawable(StateListState state, Resources res) {
        // Copies the given state with this drawable as owner, then picks the child for the current
        // state at once.
        setConstantState(new StateListState(state, this, res));
        onStateChange(getState());
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        super.applyTheme(theme);

        // Reselects after theming so the child shown still matches the current state.
        onStateChange(getState());
    }

    @Override
    public SelectorDrawable.SelectorState cloneConstantState() {
        return newConstantState();
    }

    @Override
    public void setConstantState(SelectorDrawable.SelectorState state) {
        containerState = state;
        // When a child index is already selected, the child at that same index in the new state
        // becomes current and is prepared. lastDrawable is cleared so no child from the old state
        // lingers.
        int idx = currentIndex;
        if (idx >= 0) {
            Drawable child = state.getChild(idx);
            currentDrawable = child;
            if (child != null) {
                prepareDrawable(child);
            }
        }
        lastDrawable = null;
        if (state instanceof StateListState) {
            mStateListState = (StateListState) state;
        }
    }

    public StateListState newConstantState() {
        return new StateListState(mStateListState, this, null);
    }

    @Override
    public Drawable mutate() {
        // The flag means the state-set arrays are cloned only on the first call; later calls just
        // return this.
        if (!mMutated) {
            super.mutate();
            mStateListState.mutate();
            mMutated = true;
        }
        return this;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);

        // Children are checked in order and the first match wins. With sets {pressed} then {},
        // state {pressed, enabled} picks index 0 and {enabled} picks index 1, because an empty set
        // matches any state.
        int idx = mStateListState.indexOfStateSet(stateSet);
        if (idx < 0) {
            idx = mStateListState.indexOfStateSet(StateSet.WILD_CARD);
        }

        // selectDrawable is written first so it always runs, and the result is true if either it
        // or the superclass reported a change.
        return selectDrawable(idx) || changed;
    }

    public ThemedStateListDrawable(StateListState state) {}

    @Override
    public boolean isStateful() {
        // Always true, so the drawable keeps receiving state changes even with a single child.
        return true;
    }

    public static class StateListState extends SelectorDrawable.SelectorState {
        /**
         * Parallel to children: entry i is the state set for child i, and it may be null.
         */
        public int[][] mStateSets;

        public StateListState(StateListState orig, ThemedStateListDrawable owner, Resources res) {
            super(orig, owner, res);
            if (orig != null) {
                // The copy shares the same outer array with orig until mutate replaces it.
                mStateSets = orig.mStateSets;
            } else {
                // Sized to children.length, with every entry null until filled.
                mStateSets = new int[children.length][];
            }
        }

        @Override
        public void mutate() {
            int[][] stateSets = mStateSets;
            int[][] nsets = new int[stateSets.length][];
            for (int i = stateSets.length - 1; i >= 0; i--) {
                // Each inner array is cloned and null entries stay null, so the copy shares no
                // arrays with the original.
                nsets[i] = mStateSets[i] != null ? mStateSets[i].clone() : null;
            }
            mStateSets = nsets;
        }

        public int indexOfStateSet(int[] stateSet) {
            int[][] stateSets = mStateSets;
            // The loop runs to childCount rather than the array length, so entries past the child
            // count are never matched.
            final int N = childCount;
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            // Passes null resources to the drawable constructor.
            return new ThemedStateListDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new ThemedStateListDrawable(this, res);
        }
    }

}
