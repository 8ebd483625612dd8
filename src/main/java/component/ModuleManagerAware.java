package component;

/** A module that wants the registry that holds it; it gets it before attachContext. */
public interface ModuleManagerAware {
    void setModuleManager(ModuleManager moduleManager);
}
