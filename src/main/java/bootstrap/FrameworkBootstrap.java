package bootstrap;

import analytics.Analytics;

import co.zalderia.app.AcceleratorApplication;

/** The main process's framework set-up: analytics (app.analytics). */
public class FrameworkBootstrap {
    public static void init(AcceleratorApplication app) {
        Analytics.initialize(app);
    }
}
