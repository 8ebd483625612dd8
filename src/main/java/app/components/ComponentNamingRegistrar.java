/*
 * Turns a registrar's components into a new list in the same order: those with a null name are
 * kept as is, and each named one is replaced by a copy whose factory is a NamedComponentFactory
 * wrapping the original component.
 */
package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.NamedComponentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds every named component so that its factory also knows the component's name.
 */
public class ComponentNamingRegistrar implements ComponentRegistrarProcessor {

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> result = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      String name = component.a;
      // Unnamed components pass through untouched, so the output has exactly as many entries as
      // the input.
      if (name != null) {
        NamedComponentFactory renamedFactory = new NamedComponentFactory(name, component);

        // All other fields keep their places; only the factory argument is swapped for the
        // wrapper.
        component = new Component<>(
          name,
          component.b,
          component.c,
          component.d,
          component.e,
          renamedFactory,
          component.g);
      }
      result.add(component);
    }
    return result;
  }
}
