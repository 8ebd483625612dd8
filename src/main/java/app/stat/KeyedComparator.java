/*
 * Compares objects in one of two modes chosen by the constructor. Mode 0 looks up each File's Long
 * value in a map. Mode 1 applies a wrapped comparator to the next element of two peeking
 * iterators.
 */
package app.stat;

import com.google.common.collect.PeekingIterator;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

public final class KeyedComparator implements Comparator {
    public final Object source;
    public final int mode;

    @Override
    public int compare(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                Long firstValue = (Long) ((Map)source).get((File)first);
                Long secondValue = (Long) ((Map)source).get((File)second);
                // files without a value sort first
                return firstValue == null && secondValue == null ? 0 : firstValue == null ? -1 : secondValue == null ? 1 : firstValue.compareTo(secondValue);
            }
            default:
                // peek reads the head without advancing, so each iterator still holds its element
                // after the comparison.
                return ((Comparator)source).compare(((PeekingIterator)first).peek(), ((PeekingIterator)second).peek());
        }
    }

    public KeyedComparator(Comparator c) {
        this.mode = 1;
        this.source = c;
    }

    public KeyedComparator(Map m) {
        this.mode = 0;
        this.source = m;
    }
}
