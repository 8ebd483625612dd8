package sorting;

import app.nettest.Pair;

import java.util.Comparator;

/** Orders pairs by their first value, a String (HttpTask sorts the signed query pairs so). */
public class PairComparators {
    public static final Comparator<Pair> KEY_ORDER = new Comparator<Pair>() {
        @Override
        public int compare(Pair a, Pair b) {
            return ((String) a.first).compareTo((String) b.first);
        }
    };
}
