// Stand-in for Firebase's Component (firebase-components is served, but there its fields and
// constructor are private, and app.components.ComponentNamingRegistrar builds one from the fields of
// another): one component's description. a name (null if unnamed), b provided interfaces,
// c dependencies, d instantiation, e type, f factory, g published events.
package com.google.firebase.components;

import java.util.Set;

public final class Component<T> {
    public final String a;
    public final Set<Class<?>> b;
    public final Set<Object> c;
    public final int d;
    public final int e;
    public final Object f;
    public final Set<Class<?>> g;

    public Component(String a, Set<Class<?>> b, Set<Object> c, int d, int e, Object f, Set<Class<?>> g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
