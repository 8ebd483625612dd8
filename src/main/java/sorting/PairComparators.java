package sorting;

import app.nettest.Pair2;

import java.util.Comparator;

/** Orders pairs by their first value, a String (HttpTask sorts the signed query pairs so). */
public class PairComparators {
    public static final Comparator<Pair2> KEY_ORDER = new Comparator<Pair2>() {
        @Override
        public int compare(Pair2 a, Pair2 b) {
            return ((String) a.first).compareTo((String) b.first);
        }
    };
}
