package service

import co.zalderia.app.AcceleratorApplication

/** Starts the main process's connection to the app's services (AcceleratorApplication.serviceConnector). */
object ServiceStarter {
    fun start(app: AcceleratorApplication) {
        app.serviceConnector.connect(app)
    }
}
