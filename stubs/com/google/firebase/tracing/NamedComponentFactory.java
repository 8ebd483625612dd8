// Stand-in for the factory that Firebase's ComponentMonitor (com.google.firebase.tracing) gives a
// named component, a lambda there that traces the name around the component's own factory: the
// factory of a named component, which knows the component's name.
package com.google.firebase.tracing;

import com.google.firebase.components.Component;

public final class NamedComponentFactory {
    public final String name;
    public final Component<?> component;

    public NamedComponentFactory(String name, Component<?> component) {
        this.name = name;
        this.component = component;
    }
}
