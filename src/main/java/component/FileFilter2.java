package component;

import android.content.Context;

import com.belvetec.ang.AngApplication;

/**
 * The app component of AcceleratorApplication: holds the module registry (getComponent) and runs
 * the modules' Lifecycle. initialize() hands each module the registry and the app context, creates
 * it, then marks the component ready.
 */
public class FileFilter2 extends AppComponent {
    private final Clock component = new Clock();

    public Clock getComponent() {
        return component;
    }

    public void initialize() {
        Context context = AngApplication.getAppContext();
        for (Object module : component.modules()) {
            if (module instanceof ModuleManagerAware) {
                ((ModuleManagerAware) module).setModuleManager(component);
            }
            if (module instanceof Lifecycle) {
                ((Lifecycle) module).attachContext(context);
                ((Lifecycle) module).onCreate();
            }
        }
        setReady();
    }

    public void trimMemory() {
        for (Object module : component.modules()) {
            if (module instanceof Lifecycle) {
                ((Lifecycle) module).onSave();
            }
        }
    }

    public void release() {
        for (Object module : component.modules()) {
            if (module instanceof Lifecycle) {
                ((Lifecycle) module).onDestroy();
            }
        }
    }
}
