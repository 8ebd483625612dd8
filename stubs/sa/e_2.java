// Stand-in for the factory of Firebase's ComponentMonitor (R8 name sa.e_2; Firebase can't be had
// here): the factory of a named component, which knows the component's name.
package sa;

import b9.b_2;

public final class e_2 {
    public final String name;
    public final b_2<?> component;

    public e_2(String name, b_2<?> component) {
        this.name = name;
        this.component = component;
    }
}
