// Stand-in for Firebase's Component (R8 name b9.b_2; Firebase can't be had here): one component's
// description. a name (null if unnamed), b provided interfaces, c dependencies, d instantiation,
// e type, f factory, g published events.
package b9;

import java.util.Set;

public final class b_2<T> {
    public final String a;
    public final Set<Class<?>> b;
    public final Set<Object> c;
    public final int d;
    public final int e;
    public final Object f;
    public final Set<Class<?>> g;

    public b_2(String a, Set<Class<?>> b, Set<Object> c, int d, int e, Object f, Set<Class<?>> g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
