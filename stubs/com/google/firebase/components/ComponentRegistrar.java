// Stand-in for Firebase's com.google.firebase.components.ComponentRegistrar (Firebase can't be had
// here): hands out the components a library registers. Its components are b9.b_2, the name that
// Firebase's Component has in this program.
package com.google.firebase.components;

import java.util.List;

import b9.b_2;

public interface ComponentRegistrar {
    List<b_2<?>> getComponents();
}
