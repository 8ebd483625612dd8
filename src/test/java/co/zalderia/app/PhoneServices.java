package co.zalderia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone's part for services (the start and the tests): starts each service the app asked for
 * (a running one gets the new start command) and destroys each one that stopped itself.
 */
public final class PhoneServices {

    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();

    private PhoneServices() {
    }

    public static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        running.values().removeIf(service -> {
            boolean stopped = shadowOf(service.get()).isStoppedBySelf();
            if (stopped) {
                service.destroy();
            }
            return stopped;
        });
    }

    /** Ends every running service (a test's clean-up). */
    public static void stopAll() {
        running.values().forEach(ServiceController::destroy);
        running.clear();
    }
}
