package co.zalderia.app.main

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import app.accelerator.vpn.ConnectStateHandler
import app.accelerator.vpn.CountryNameUpdater
import app.accelerator.vpn.IndexSelectionListener
import app.accelerator.vpn.InitConfigAction
import app.accelerator.vpn.InitMainHttp
import app.accelerator.vpn.MainIdleHandler
import app.accelerator.vpn.MainLayoutListener
import app.accelerator.vpn.MainMenuClickListener
import app.accelerator.vpn.NoOpClickListener
import app.accelerator.vpn.PraiseDialogHandler
import app.accelerator.vpn.ShowBottomBarAction
import app.accelerator.vpn.TicketLayoutHandler
import app.accelerator.vpn.UrlHelper
import app.accelerator.vpn.VpnNativeState
import app.core.AppDataStore
import app.dialog.ForbiddenDialog
import app.settings.AppCache
import app.update.UpdateInfoRepository
import app.update.UpdateState
import app.update.UpgradeDownloader
import app.update.UpgradeView
import browser.WebUrl
import co.zalderia.app.R
import co.zalderia.app.login.LoginCompoundActivity
import co.zalderia.app.v2ray.V2RayConnectHelper
import co.zalderia.app.web.WebPageActivity
import co.zalderia.app.web.WebViewFragment
import com.belvetec.ang.service.V2RayServiceManager
import ext.formatFlow
import ext.observeWith
import traffic.TrafficQuota
import logging.Logger2
import ui.report.MainBinding
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.startapp.StartAppActivity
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

        /** Connected (true) or not: the connect control's look, and the remaining traffic. */
        @JvmStatic
        fun updateTrafficState(activity: MainActivity, flag: Boolean) {
            activity.setSwitchChecked(flag)
            activity.updateDayTraffic()
        }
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

    /** Closes the side menu (each side-menu entry does this). */
    fun closeSideMenu() = mBinding.drawerLayout.closeDrawer(GravityCompat.START)

    /** Per-app proxy on or off: the global switch that the proxy-app screen writes, inverted. */
    fun setProxyEnabled(enabled: Boolean) {
        AppDataStore.getMmkv()?.encode("server_select_global", !enabled)
    }

    external fun D(enabled: Boolean)

    /** Opens the traffic page (the config's exchange link); [name] says where it was asked from. */
    fun showExchange(from: String?) {
        val url = UrlHelper.acquireUrl2(VpnNativeState)?.exchangeUrl
        logger.info("showExchange from=$from url=$url")
        if (!url.isNullOrEmpty()) WebPageActivity.start(this, url)
    }

    /** Asks the ticket state again (the ticket hint was tapped). */
    fun checkTicket(from: String?) {
        logger.info("checkTicket from=$from")
        viewModel.checkTicketStatus(false)
    }

    /** The connect control: stops a running VPN, else asks consent, then the traffic gate connects. */
    fun toggleConnect() {
        if (V2RayConnectHelper.isStarted()) V2RayServiceManager.stopV2Ray(this)
        else backPressCallback.requestPermission(TrafficDayCallback(this))
    }

    /** Shows the VPN service state (0 idle, 1 connecting, 3 connected, 4 stopping, 5 failed). */
    fun setConnectionState(value: Int) {
        setSwitchChecked(value == 3)
        pendingDialog!!.includedLayout.tvHomeConnectState.setText(
            when (value) {
                1 -> R.string.home_connecting
                3 -> R.string.home_connected
                4 -> R.string.home_disconnecting
                else -> R.string.home_connect
            }
        )
    }

    external fun I(value: Int)

    external fun J(value: Int)

    /** Draws the day traffic left. */
    fun updateDayTraffic() {
        mBinding.homeBottomRemainingView.text = getString(R.string.account_remaining, formatFlow(TrafficQuota.getRemainingFlow()))
    }

    /** Shows or hides the remaining traffic. */
    fun setTrafficVisible(visible: Boolean) {
        if (visible) updateDayTraffic()
        mBinding.homeBottomRemainingView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    external fun M(visible: Boolean)

    external fun N(visible: Boolean)

    /** The start's second step (the user isn't forbidden): home config, banner, auto rate-us. */
    fun initNavigation() {
        Looper.myQueue().addIdleHandler(MainIdleHandler(this))
        InitMainHttp.mConfig.configInitLiveData.observeWith(this) {
            InitConfigAction(this)()
            ShowBottomBarAction(this)()
            val store = AppCache.configStore.value
            PraiseDialogHandler(this)(
                store != null && store.decodeBool("key_first_connect_success", false) && !store.decodeBool("is_praise", false)
                    && store.decodeInt("launch_app_day", 0) > store.decodeInt("praise_next_show_multiple", 0) && viewModel.isPraiseSwitchOn()
            )
        }
    }

    /**
     * The lifecycle callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The account screens answer 10002 (logged in, switched) or 10003 (signed up, password changed).
        if (requestCode == 10001 &&
            (resultCode == LoginCompoundActivity.LOGIN_RESULT_CODE || resultCode == LoginCompoundActivity.SIGN_UP_RESULT_CODE)
        ) {
            refreshUser()
            VpnNativeState.refreshFlow()
        }
    }

    override fun onBackPressed() {
        if (mBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) closeSideMenu() else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = MainBinding.inflate(layoutInflater)
        pendingDialog = mBinding.countryCard
        setContentView(mBinding.root)
        pendingDialog!!.includedLayout.rootView.viewTreeObserver.addOnGlobalLayoutListener(MainLayoutListener(this))
        pendingDialog!!.includedLayout.rootView.setOnClickListener(MainMenuClickListener(this, 1))
        pendingDialog!!.includedLayout.tvHomeConnectState.setOnClickListener(MainMenuClickListener(this, 10))
        // The country card's server row opens the switch-country screen.
        pendingDialog!!.selectCountryLayout.setOnClickListener {
            startActivityForResult(Intent(this, SwitchCountryActivity::class.java), SwitchCountryActivity.REQUEST_CODE)
        }
        mBinding.homeSidebarButton.setOnClickListener(MainMenuClickListener(this, 11))
        mBinding.navView.setOnClickListener(NoOpClickListener.INSTANCE)
        mBinding.tvMenuMode.setOnClickListener(MainMenuClickListener(this, 2))
        mBinding.tvMenuLanguage.setOnClickListener(MainMenuClickListener(this, 3))
        mBinding.tvMenuPraise.setOnClickListener(MainMenuClickListener(this, 5))
        mBinding.tvMenuShare.setOnClickListener(MainMenuClickListener(this, 6))
        mBinding.tvMenuAbout.setOnClickListener(MainMenuClickListener(this, 7))
        mBinding.tvMenuLogin.setOnClickListener(MainMenuClickListener(this, 8))
        mBinding.tvMenuAccount.setOnClickListener(MainMenuClickListener(this, 9))
        mBinding.tvDrive.setOnClickListener(MainMenuClickListener(this, 15))
        mBinding.tvHaveTicketTint.setOnClickListener(MainMenuClickListener(this, 16))
        mBinding.tvHomeStartApp.setOnClickListener { startActivity(Intent(this, StartAppActivity::class.java)) }
        MainViewModel.countrySelectState.value.observe(this) { CountryNameUpdater(this)(it) }
        V2RayConnectHelper.connectState.observe(this, Observer(ConnectStateHandler(this)))
        V2RayConnectHelper.vpnServiceState.observe(this) { IndexSelectionListener(this)(it) }
        viewModel.ticketState.observe(this) { TicketLayoutHandler(this)(it) }
        VpnNativeState.flowObserver().attach(this)
        updateDayTraffic()
        V2RayConnectHelper.registerMsgReceiver()
        refreshServerList()
        if (!refreshUser()) initNavigation()
        intent.getStringExtra("web_url")?.let { WebPageActivity.start(this, it) }
        // The in-app update check, once per launch: a panel over the screen if an update is on offer.
        val upgradeView = UpgradeView(this, findViewById(android.R.id.content))
        UpgradeDownloader(upgradeView, UpdateInfoRepository()).checkUpdateInfo(UpdateState(upgradeView))
    }

    override fun onPause() {
        super.onPause()
        viewModel.cancelTicketCheck()
    }

    override fun onResume() {
        super.onResume()
        viewModel.checkTicketStatus(false)
    }

    /** Shows a page of the config (url) in the home container; an empty url hides the container. */
    fun showWebPage(url: String?, container: ViewGroup, key: String?) {
        container.visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (url.isNullOrEmpty()) return
        val fragment = WebViewFragment().apply { config = WebUrl(url); source = backPressCallback }
        supportFragmentManager.beginTransaction().replace(container.id, fragment, key).commitAllowingStateLoss()
    }

    /** Asks the API for the server list (the connect flow waits for it: dayTrafficState 1, then 2). */
    fun refreshServerList() = SwitchCountryViewModel(application).refreshServerList()

    /** The connect control's look: on (connected) or off. */
    fun setSwitchChecked(enabled: Boolean) {
        pendingDialog!!.includedLayout.rootView.isSelected = enabled
    }

    external fun y()

    /** Starts the VPN service on the selected server. */
    fun startVpnService() = V2RayServiceManager.startV2Ray(this)

    /**
     * The side menu offers login or the account as the stored user has one; a user that the server
     * marks forbidden gets the forbidden dialog (its button exits the app). Returns forbidden.
     */
    private fun refreshUser(): Boolean {
        val user = AppCache.UserSession.getUser().result
        mBinding.tvMenuLogin.visibility = if (user.registered()) View.GONE else View.VISIBLE
        mBinding.tvMenuAccount.visibility = if (user.registered()) View.VISIBLE else View.GONE
        if (user.forbidden == 1 && supportFragmentManager.findFragmentByTag("ForbiddenDialog") == null) {
            ForbiddenDialog().show(supportFragmentManager, "ForbiddenDialog")
        }
        return user.forbidden == 1
    }
}
