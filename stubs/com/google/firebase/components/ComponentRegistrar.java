// Stand-in for Firebase's com.google.firebase.components.ComponentRegistrar (its Component is a
// stand-in too): hands out the components a library registers.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
