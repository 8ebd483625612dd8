package registry;

import app.net.ApiService;
import app.report.AppStatistics;
import app.report.StatReporter;

import component.Clock;

import requester.RequesterFactory;

import co.zalderia.app.AcceleratorApplication;

/**
 * Registers the app's modules in its component (AcceleratorApplication.getAppComponent()), once per
 * process, before the component initializes. Each module is registered under the type its callers
 * ask for with {@code getAppComponent().i(Type.class)}:
 * {@code clock.register(Type.class, module)}. A module that is a component.Lifecycle is created
 * (attachContext, onCreate) when the component initializes; a ModuleManagerAware one gets the
 * registry first.
 */
public class ComponentRegistry {
    private static final ComponentRegistry instance = new ComponentRegistry();

    public static ComponentRegistry getInstance() {
        return instance;
    }

    public void register(AcceleratorApplication app) {
        Clock clock = app.getAppComponent();
        clock.register(ApiService.class, new ApiService());
        clock.register(RequesterFactory.class, new RequesterFactory(clock));
        clock.register(StatReporter.class, new AppStatistics());
    }
}
