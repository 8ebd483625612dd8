package co.zalderia.app.main

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import logging.Logger2
import ui.report.MainBinding
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.util.statusbar.StatusBarAnnotation
import co.zalderia.app.util.statusbar.StatusBarType
import app.accelerator.vpn.VpnPermissionHelper
import npdcc0.DtcLoader
import npdcc0.hidden.Hidden0

/**
 * The two ids are passed as strings, so they must match view ids by name; renaming those views
 * needs the same change here.
 */
@StatusBarAnnotation(
    isDark = true,
    needOffsetId = "abl_home_appbar",
    paddingOffsetId = "nav_view",
    type = StatusBarType.PIC
)
class MainActivity : BaseFragmentActivity() {

    val viewModel: MainViewModel by viewModels()
    lateinit var mBinding: MainBinding

    val logger = Logger2.create(MainActivity::class.java.name)

    var pendingRequestCode = 0
    var isConnectPending = false
    var isRefreshPending = false
    var isResumePending = false
    var pendingResultCode = 1
    /**
     * Built during construction with this activity, so it exists before onCreate runs.
     */
    val backPressCallback: VpnPermissionHelper = VpnPermissionHelper(this)

    companion object {
        // Runs once, when the class is first loaded and before any instance exists; every external
        // method below needs this registration, or calling it throws UnsatisfiedLinkError.
        init {
            // Binds the native implementations of this class's methods.
            DtcLoader.registerNativesForClass(0, MainActivity::class.java)
            Hidden0.special_clinit_0_280(MainActivity::class.java)
        }

        @JvmStatic
        external fun u(activity: MainActivity, flag: Boolean)

        // Read by the helpers' class-init checks only.
        const val REQUEST_CODE = 0
        const val CLASS_INIT = 0

        @JvmStatic
        fun updateTrafficState(activity: MainActivity, flag: Boolean) = u(activity, flag)
    }

    /** The country card of the main layout, set with the binding. */
    @JvmField
    var pendingDialog: MainBinding.CountryCard? = null

    /** Run-once guards of MainIdleHandler and the ticket layout's shown flag. */
    @JvmField
    var trafficUpdating = false
    @JvmField
    var vpnConnected = false
    @JvmField
    var trafficDialogShown = false

    fun bindServerItem(url: String?, container: ViewGroup, key: String?) = v(url, container, key)

    // The helpers' names for the native members below; their bodies come with the native ones.
    external fun showServerName(key: String?)

    external fun showServerCountry(key: String?)

    external fun setConnectionState(state: Int)

    external fun setTrafficVisible(visible: Boolean)

    external fun setProxyEnabled(enabled: Boolean)

    external fun setSwitchChecked(checked: Boolean)

    external fun initViews()

    external fun initObservers()

    external fun initNavigation()

    external fun refreshServerList()

    external fun startVpnService()

    external fun A(): MainViewModel

    external fun B()

    external fun C(enabled: Boolean)

    external fun D(enabled: Boolean)

    external fun E(name: String?)

    external fun F(countryName: String?)

    external fun G()

    external fun H(value: Int)

    external fun I(value: Int)

    external fun J(value: Int)

    external fun K()

    external fun L(visible: Boolean)

    external fun M(visible: Boolean)

    external fun N(visible: Boolean)

    external fun O()

    /**
     * The lifecycle callbacks are native as well, so they also rely on the registration above.
     */
    external override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    external override fun onBackPressed()

    external override fun onCreate(savedInstanceState: Bundle?)

    external override fun onDestroy()

    external override fun onPause()

    external override fun onResume()

    external fun v(bestIso: String?, container: ViewGroup, countryName: String?)

    external fun w()

    external fun x(enabled: Boolean)

    external fun y()

    external fun z()
}
