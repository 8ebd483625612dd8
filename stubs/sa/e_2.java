// Stand-in for the factory of Firebase's ComponentMonitor (R8 name sa.e_2; Firebase can't be had
// here): the factory of a named component, which knows the component's name.
package sa;

import com.google.firebase.components.Component;

public final class e_2 {
    public final String name;
    public final Component<?> component;

    public e_2(String name, Component<?> component) {
        this.name = name;
        this.component = component;
    }
}
