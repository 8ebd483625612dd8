/*
 * Reacts to a Boolean result on the splash screen: when true it marks the privacy dialog as shown
 * and displays a PrivacyDialog whose listener is a SplashAgreementListener. Either way it then
 * initializes StatModuleManager and brings up the service connection.
 */
package app.splash.agreement

import app.privacy.ui.PrivacyDialog
import app.stat.StatModuleManager
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.splash.SplashActivity

class AgreementResultLambda(private val activity: SplashActivity) : Function1<Boolean, Unit> {
    override fun invoke(isAgreePrivacy: Boolean) {
        if (isAgreePrivacy) {
            activity.privacyDialogShown = true
            var privacyDialog: PrivacyDialog
            privacyDialog = PrivacyDialog()
            privacyDialog.listener = SplashAgreementListener(activity)
            privacyDialog.showFragment(activity.supportFragmentManager, PrivacyDialog::class.java.canonicalName)

        }
        // Runs for both true and false, before the service-connection check.
        StatModuleManager.instance.init(activity.application, true)
        // Three cases: neither connected nor connecting logs, attaches and connects; already
        // connected calls onServiceCreated at once; connecting does nothing here.
        if (!AcceleratorApplication.instance
                .serviceConnector.connected.get() && !AcceleratorApplication.instance
                .serviceConnector.connecting.get()
        ) {
            val acceleratorApplication = AcceleratorApplication.instance
            acceleratorApplication.logger.log(
                StringBuilder("createService").append(acceleratorApplication.processName()).toString()
            )
            acceleratorApplication.serviceConnector.attach(activity)
            acceleratorApplication.serviceConnector.connect(activity)
        } else if (AcceleratorApplication.instance.serviceConnector.connected.get()) {
            activity.onServiceCreated()
        }
    }

}
