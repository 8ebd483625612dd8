package component;

/** Hands out the module registered for a type (see Clock). */
public interface ModuleManager {
    <T> T i(Class<T> type);
}
