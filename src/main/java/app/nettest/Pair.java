package app.nettest;

/**
 * Mutable holder for two values, with public fields and a getter for the first.
 */
public class Pair<X, Y> {

    public X first = null;
    public Y second = null;

    public X getFirst() {
        return first;
    }

    public Pair() {
    }

    public Pair(X first, Y second) {
        this.first = first;
        this.second = second;
    }
}
