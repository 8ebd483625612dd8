package app.nettest;

public class Pair2<X, Y> {

    /**
     * Public and mutable. The no-arg constructor leaves both fields null.
     */
    public X first = null;
    public Y second = null;

    public X getFirst() {
        return first;
    }

    public Pair2() {
    }

    public Pair2(X first, Y second) {
        this.first = first;
        this.second = second;
    }
}
