package component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app component: the registry of the app's modules, one per type, in registration order.
 * Modules are registered by registry.ComponentRegistry at the start; callers ask for one with
 * {@link #i(Class)} (null when none is registered for that type).
 */
public class Clock implements ModuleManager {
    private final Map<Class<?>, Object> modules = new LinkedHashMap<>();

    public synchronized <T> void register(Class<T> type, T module) {
        modules.put(type, module);
    }

    @Override
    public synchronized <T> T i(Class<T> type) {
        return type.cast(modules.get(type));
    }

    /** Each registered module once, in registration order. */
    public synchronized List<Object> modules() {
        List<Object> list = new ArrayList<>();
        for (Object module : modules.values()) {
            if (!list.contains(module)) {
                list.add(module);
            }
        }
        return list;
    }
}
