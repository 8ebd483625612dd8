// Stand-in for Firebase's ComponentRegistrarProcessor (R8 name b9.g_2; Firebase can't be had
// here): turns a registrar into the components to register.
package b9;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface g_2 {
    List<Component<?>> a(ComponentRegistrar registrar);
}
