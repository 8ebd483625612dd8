package component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvetec.ang.AngApplication;

/**
 * The app component of AcceleratorApplication: holds the module registry (getComponent) and runs
 * the modules' Lifecycle. initialize() hands each module the registry and the app context, creates
 * it, then marks the component ready. It does so first thing on the main thread once the caller
 * (Application.onCreate) is done, so the modules start after the steps that follow initialize()
 * there (StatModuleManager.init, which the stats module needs) and before any screen.
 */
public class ModuleComponent extends AppComponent {
    private final Clock component = new Clock();

    public Clock getComponent() {
        return component;
    }

    public void initialize() {
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(this::startModules);
    }

    private void startModules() {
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
