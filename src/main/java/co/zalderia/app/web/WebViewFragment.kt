package co.zalderia.app.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import analytics.Analytics
import appcontext.ContextHolder
import base.BaseFragment
import databinding.ItemBinding
import bridge.JsInterface
import browser.CookieHelper
import browser.DomainSwitcher
import browser.WebViewSetup
import browser.ShowCloseRunnable
import browser.WebUrl
import app.settings.AppCache
import app.channel.ChannelManager
import app.dialog.MultiClickListener
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.net.HttpClientManager
import co.zalderia.app.repository.entities.http.UserBean
import com.alibaba.fastjson.JSONObject
import com.github.lzyzsd.jsbridge.BridgeWebView
import app.device.MidProvider
import logging.Logger2
import logholder.LogHolder
import logsink.LogSink
import app.accelerator.vpn.VpnPermissionHelper
import app.report.StatFacade
import task.SafeRunnable
import app.nettest.JsonUtil
import app.nettest.LanguageUtil
import app.nettest.StringUtil
import app.nettest.SystemUtil
import app.nettest.TelegramJumper
import androidx.viewbinding.ViewBindings
import java.net.MalformedURLException
import java.net.URL

/**
 * 承载 WebView 的 Fragment
 *
 */
class WebViewFragment : BaseFragment() {
    /**
     * ui view 引用实例
     */
    private var binding: ItemBinding? = null
    /**
     * Assigned in onViewCreated from the binding; onDestroy checks isInitialized because a
     * fragment destroyed before its view was created never sets it.
     */
    private lateinit var webView: BridgeWebView

    /**
     * 标题更新回调监听
     */
    var titleListener: TitleListener? = null
    /**
     * 配置参数实例
     */
    lateinit var config: WebUrl
    /**
     * 打开来源统计
     */
    var source: VpnPermissionHelper? = null
    /**
     * True when the config URL doesn't start with "http", so the page is built from the switcher's
     * domains and load errors may move to the next one; set once in onViewCreated.
     */
    private var supportSwitchDomain: Boolean = false
    /**
     * 日志引用
     */
    val logger: Logger2 = Logger2.create(WebViewFragment::class.java.name)

    /**
     * 主线程 handler
     */
    private val mainHandler: Lazy<Handler> = lazy(MainHandlerProvider)
    /**
     * Lazy, so it captures initialUrl only on first use; that first use is in onViewCreated after
     * initialUrl is assigned, and an earlier access would build the switcher with an empty string.
     */
    private val domainSwitcher: Lazy<DomainSwitcher> = lazy { DomainSwitcher(initialUrl) }
    /**
     * 上一次出现的错误类型，用于统计
     */
    private var lastErrorType: String = ""
    /**
     * 原始的URL，用于切换兜底域名前和加载前记录原始的URL用于判断
     */
    private var initialUrl: String = ""
    /**
     * 当前正在访问的或者加载到的URL
     */
    private var currentUrl: String = ""

    /**
     * Builds the binding by hand: each of the three child views is looked up by ID, and a missing
     * one throws a NullPointerException naming the resource, so a layout without them fails here
     * rather than later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        val fragmentWebView = ViewBindings.findChildViewById(view, R.id.fragment_webview) as BridgeWebView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.fragment_webview)}")
        val ivFragmentWebviewClose = ViewBindings.findChildViewById(view, R.id.iv_fragment_webview_close) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.iv_fragment_webview_close)}")
        val tvFragmentWebviewDebug = ViewBindings.findChildViewById(view, R.id.tv_fragment_webview_debug) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.tv_fragment_webview_debug)}")
        // The root view is cast to FrameLayout, so the layout's root must be one.
        binding = ItemBinding(view as FrameLayout, fragmentWebView, ivFragmentWebviewClose, tvFragmentWebviewDebug)
        return binding?.root
    }

    override fun onDestroy() {
        // Removes every pending message first, including a delayed close-button runnable, so
        // nothing posted touches the view after teardown.
        mainHandler.value.removeCallbacksAndMessages(null)

        binding = null
        // If onViewCreated never ran there is no WebView to release, so only the base method runs.
        if (!::webView.isInitialized) return super.onDestroy()
        // 释放webView
        if (webView.parent != null) {
            (webView.parent as ViewGroup).removeView(webView)
        }
        // Cleared before teardown so a late title callback from TitleChromeClient finds no
        // listener.
        titleListener = null
        // Loading is stopped and scripts, download listener, chrome client, history and child
        // views are cleared before destroy(), so the WebView holds no callbacks into this fragment
        // when it is released.
        webView.stopLoading()
        webView.settings.javaScriptEnabled = false
        webView.setDownloadListener(null)
        webView.webChromeClient = null
        webView.clearHistory()
        webView.clearView()
        webView.removeAllViews()
        webView.destroy()

        // The final report carries the last URL and error type; the type is empty if the last load
        // through loadUrl saw no error.
        StatFacade.reportWebpage("onDestroy", supportSwitchDomain, currentUrl, lastErrorType)

        super.onDestroy()
    }

    /**
     * 事件回调
     *
     * @param view              当前的
     * @param savedInstanceState 用于恢复状态
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding is non-null here because onCreateView has just set it.
        webView = binding!!.fragmentWebview
        // config is lateinit and must be set before this point, or reading it throws
        // UninitializedPropertyAccessException; the run block configures the WebView and yields
        // config.url, which becomes initialUrl.
        initialUrl = webView.run {
            if (config.transparentBackground) {
                setBackgroundColor(Color.TRANSPARENT)
            }

            val tempUrl = config.url

            val appContext = ContextHolder.getInstance().context
            // The suffix is the English app name, "_android/" and the version name, appended with
            // no separator; without a context the name part is empty, so version 2.1.0 would add
            // just "_android/2.1.0".
            val append = (appContext?.resources
                ?.getString(R.string.accelerator_app_name_en) ?: "") + "_android/" + SystemUtil.getVersionName(
                AcceleratorApplication.getApplicationLike()
            )
            settings.userAgentString += append
            WebViewSetup.logger.info("initWebView:ua=" + this@WebViewFragment.webView.settings.userAgentString)
            settings.mediaPlaybackRequiresUserGesture = false
            settings.javaScriptEnabled = true
            requestFocusFromTouch()
            settings.useWideViewPort = true
            settings.loadsImagesAutomatically = true
            settings.databaseEnabled = true
            // Web database storage goes to the app-private "database" directory.
            val dir = AcceleratorApplication.getApplicationLike().getDir("database", Context.MODE_PRIVATE).path
            settings.databasePath = dir
            settings.domStorageEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = false
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
            // Page caching is turned off with LOAD_NO_CACHE while the app cache stays enabled with
            // an 8 MB limit (8 * 1024 * 1024 bytes).
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.setAppCacheEnabled(true)
            settings.setAppCacheMaxSize(8 * 1024 * 1024.toLong()) // 申请8M空间
            settings.allowFileAccess = true
            settings.setGeolocationEnabled(true)
            settings.domStorageEnabled = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >= 21
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            // TitleChromeClient reads logger and titleListener from this fragment.
            setWebChromeClient(TitleChromeClient(this@WebViewFragment))
            // Qualified because inside run an unqualified webViewClient refers to the WebView's
            // own property; the fragment's client is a field built at construction, so it already
            // exists here.
            webViewClient = this@WebViewFragment.webViewClient

            // Page scripts reach the JsInterface under the name "android".
            addJavascriptInterface(JsInterface(this), "android")

            // 设置右上角关闭按钮
            if (!config.showClose) {
                binding!!.ivFragmentWebviewClose.visibility = View.GONE
            } else {
                binding!!.ivFragmentWebviewClose.setOnClickListener(MultiClickListener(this@WebViewFragment))

                // 设置关闭按钮显示（倒计时）
                if (config.closeDelay <= 0) {
                    binding!!.ivFragmentWebviewClose.visibility = View.VISIBLE
                } else {
                    // With a positive closeDelay the button keeps the layout's visibility and
                    // ShowCloseRunnable is posted after closeDelay milliseconds; onDestroy removes
                    // it if it is still pending.
                    val showCloseRunnable = ShowCloseRunnable(this@WebViewFragment)
                    mainHandler.value.postDelayed(SafeRunnable(showCloseRunnable), config.closeDelay)
                }
            }
            tempUrl
        }

        // Any URL starting with "http", including "https", is loaded as given; anything else, such
        // as "/promo/page", enables domain switching.
        supportSwitchDomain = !initialUrl.startsWith("http")

        val tempUrl = if (supportSwitchDomain) {
            domainSwitcher.value.run {
                // Resets the switcher so the first load uses domain 0 and later errors advance
                // from there.
                index = 0
                this.buildUrl(domains()[index])
            }
        } else {
            initialUrl
        }

        // loadUrl sets currentUrl, so the report below sees the URL actually loaded.
        loadUrl(tempUrl)
        StatFacade.reportWebpage("onCreate", supportSwitchDomain, currentUrl, "")
    }

    /**
     * 从 Activity 中删除自身
     */
    fun removeSelf() {
        // Does nothing when the fragment has no activity; otherwise removes it with an ordinary
        // transaction commit.
        if (activity != null) {
            val fragmentManager = requireActivity().supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(this)
            transaction.commit()
        }
    }

    /**
     * Every load through here resets currentUrl and lastErrorType, syncs cookies for the URL's
     * host and applies the app language before handing the URL to the WebView; an empty URL skips
     * the cookie step but is still loaded.
     */
    fun loadUrl(url: String) {
        currentUrl = url
        lastErrorType = ""
        this@WebViewFragment.logger.info("loadUrl() url:$url  supportSwitchDomain:$supportSwitchDomain")
        onCreateUrlCheck()
        val wv: WebView? = webView
        if (!StringUtil.isEmpty(url)) { // URL 非空判断
            // 同步WebView Cookie，告知Cookie所属域，由Cookie管理器解析
            CookieHelper.logger.debug("setCookies() url=$url")
            val cookieManager = CookieManager.getInstance()
            // Third-party cookies for this WebView can only be enabled from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && wv != null) {
                cookieManager.setAcceptThirdPartyCookies(wv, true)
            }
            cookieManager.setAcceptCookie(true)
            var host: String? = null
            if (!StringUtil.isEmpty(url)) {
                try {
                    // A malformed URL leaves host null, which skips the cookie update below while
                    // the page still loads.
                    host = URL(url).host
                    (LogHolder.dispatcher.p as LogSink).logInfo(CookieHelper.logger.tag, "getHost() host=%s", host)
                } catch (e: MalformedURLException) {
                    CookieHelper.logger.critical(Log.getStackTraceString(e))
                }
            }
            if (!StringUtil.isEmpty(host)) {
                // The existing cookie string for the host is compared with fresh values to decide
                // whether to rewrite.
                val cookie = cookieManager.getCookie(host)
                (LogHolder.dispatcher.p as LogSink).logInfo(
                    CookieHelper.logger.tag, "setCookies() host=%s, oriCookie=%s", host, cookie
                )
                val mid = HttpClientManager.pcId.get()
                val androidId = SystemUtil.getAndroidId()
                // When parsing yields no user, or the user has no result, the ID falls back to 0,
                // giving "X-UID=0".
                val userJson = AppCache.userStore.value?.decodeString("user", "")
                val user = JsonUtil.fromJson(userJson, UserBean::class.java)
                val result = (user ?: UserBean()).result
                val xUserId = "X-UID=" + (result?.userID ?: 0L)
                val xVer = "X-VER=" + HttpClientManager.getAppVersion()
                val xLanguage = "X-LANGUAGE=" + LanguageUtil.getLanguageShort()
                (LogHolder.dispatcher.p as LogSink).logInfo(
                    CookieHelper.logger.tag,
                    "setCookies() mid=%s, androidid=%s, xUserid=%s, newXVer=%s",
                    mid, androidId, xUserId, xVer
                )
                // Rewriting is skipped only if the current cookie already contains mid, the
                // Android ID, user ID, language and version strings; X-OS, X-MODEL and X-CHANNEL
                // are not checked, so a change in them alone doesn't trigger a rewrite.
                if (!StringUtil.isEmpty(cookie) && cookie.contains(mid) && cookie.contains(androidId)
                    && cookie.contains(xUserId) && cookie.contains(xLanguage) && cookie.contains(xVer)
                ) {
                    LogHolder.dispatcher.i(CookieHelper.logger.tag, "setCookies() No need update.")
                } else {
                    // Removes session and stored cookies for every host, not only this one, then
                    // sets each value for this host.
                    cookieManager.removeSessionCookie()
                    cookieManager.removeAllCookie()
                    // OS version and model are looked up once and then kept on CookieHelper.
                    if (CookieHelper.osVersion == null) {
                        CookieHelper.osVersion = MidProvider.getOsVersion()
                    }
                    if (CookieHelper.model == null) {
                        CookieHelper.model = MidProvider.getDeviceModel()
                    }
                    cookieManager.setCookie(host, "X-MID=$mid")
                    cookieManager.setCookie(host, "X-PID=$androidId")
                    cookieManager.setCookie(host, xUserId)
                    cookieManager.setCookie(host, "X-CLIENT=sampleapp")
                    cookieManager.setCookie(host, xVer)
                    cookieManager.setCookie(host, "X-OS=" + CookieHelper.osVersion)
                    cookieManager.setCookie(host, "X-MODEL=" + CookieHelper.model)
                    cookieManager.setCookie(host, "X-PLATFORM=Android")
                    cookieManager.setCookie(host, xLanguage)
                    cookieManager.setCookie(host, "X-CHANNEL=" + ChannelManager.getInstance().getChannel())
                    LogHolder.dispatcher.i(CookieHelper.logger.tag, "setCookies() cookies updated.")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // flush() writes the new cookies to persistent storage and exists only
                        // from API 21.
                        cookieManager.flush()
                    }
                }
            }
        }
        // Language is applied to both the fragment's and the application's resources before the
        // URL is loaded.
        LanguageUtil.applyLanguage(resources)
        LanguageUtil.applyLanguage(AcceleratorApplication.getApplicationLike().resources)
        webView.loadUrl(url)
    }

    /**
     * 提供标题信息更新回调
     *
     */
    interface TitleListener {
        /**
         * 提供当前的 web 页面标题
         *
         * @param title 当前的标题字符串
         */
        fun onTitleChanged(title: String)
    }

    /**
     * Initializer for mainHandler: the Handler is created on the main looper when first needed, so
     * posted runnables run on the UI thread.
     */
    private object MainHandlerProvider: () -> Handler {
        override fun invoke(): Handler {
            return Handler(Looper.getMainLooper())
        }
    }

    /**
     * Built with the fragment, before onViewCreated installs it on the WebView; it reads config,
     * source and the domain switcher from the fragment.
     */
    private val webViewClient = object : WebViewClient() {
        // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            val safeUrl = url
            // Every branch returns true, so the WebView never follows a clicked link itself; links
            // either leave this view or are reloaded below, and an empty URL is simply dropped.
            return if (safeUrl.isEmpty()) {
                true
            } else if (safeUrl.startsWith("outside://")) {
                val outsideUrl = safeUrl.replace("outside://", "")
                // 外跳链接，使用默认浏览器打开
                Analytics.logEvent("web", "outside", mapOf("url" to outsideUrl))

                if (Uri.parse(outsideUrl).host == "t.me") {
                    TelegramJumper.jumpToTelegram(activity as BaseFragmentActivity?, outsideUrl, source, "web_tg")
                } else {
                    val currentActivity: Activity? = activity
                    if (currentActivity != null && outsideUrl.isNotEmpty()) {
                        TelegramJumper.logger.info("jumpToBrowser() outsideUrl=$outsideUrl")
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(outsideUrl))
                        // The browser intent starts only when some activity resolves it; otherwise
                        // nothing opens and nothing is logged.
                        if (intent.resolveActivity(currentActivity.packageManager) != null) {
                            try {
                                currentActivity.startActivity(intent)
                            } catch (e: Exception) {
                                TelegramJumper.logger.error("jumpToBrowser() e=" + e.localizedMessage)
                            }
                        }
                    } else {
                        (LogHolder.dispatcher.p as LogSink).logError(
                            TelegramJumper.logger.tag, "jumpToBrowser() activity is null."
                        )
                    }
                }
                // With closeAfterJump the fragment removes itself after either kind of outside
                // jump.
                if (config.closeAfterJump) {
                    removeSelf()
                }
                logger.info("onIntercept() jumpToBrowser, outsideUrl=$outsideUrl")
                true
            } else if (safeUrl.startsWith("inside://")) {
                val insideUrl = safeUrl.replace("inside://", "")
                // 内跳链接，打开新的 web 页面
                Analytics.logEvent("web", "inside", mapOf("url" to insideUrl))

                // Inside links open a new WebPageActivity with the stripped URL instead of loading
                // here.
                WebPageActivity.start(activity, insideUrl)
                if (config.closeAfterJump) {
                    removeSelf()
                }
                logger.info("onIntercept() open inside web Page, insideUrl=$insideUrl")
                true
            } else {
               val tempUrl = if (safeUrl.startsWith("http:")) {
                   val replace = safeUrl.replaceFirst("http:", "https:").also {
                       val jsonObject = JSONObject().apply {
                           put("url", safeUrl)
                       }
                       StatFacade.reportJson("http2https", jsonObject)
                   }
                   replace
                } else {
                   safeUrl
                }
                // Loads directly on the WebView, bypassing the fragment's loadUrl, so currentUrl,
                // lastErrorType and cookies stay as the last explicit load left them.
                this@WebViewFragment.webView.loadUrl(tempUrl)
                (LogHolder.dispatcher.p as LogSink).logInfo(
                    this@WebViewFragment.logger.tag, "shouldOverrideUrlLoading() tempUrl=%s", tempUrl
                )
                true
            }
        }

        // Page start and finish only log and report the URL with the switching flag; neither
        // changes fragment state.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            (LogHolder.dispatcher.p as LogSink).logInfo(logger.tag, "onPageFinished() url=%s", url)
            StatFacade.reportWebpage("onPageFinished", supportSwitchDomain, url, "")
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            (LogHolder.dispatcher.p as LogSink).logInfo(logger.tag, "onPageStarted() url=%s", url)
            StatFacade.reportWebpage("onPageStarted", supportSwitchDomain, url, "")
        }

        // Only a timeout or host-lookup failure with switching on moves to the next domain; other
        // error codes are just logged and reported.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?,
            failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            (LogHolder.dispatcher.p as LogSink).logError(
                logger.tag,
                "onReceivedError() errorCode=%s, description=%s, failingUrl=%s",
                errorCode, description, failingUrl
            )
            // Set before switching, but the loadUrl call below clears it again, so it remains only
            // when no next domain is tried.
            lastErrorType = "onReceivedError"
            // DNS 解析失败或者连接超时
            val nextUrl = if (supportSwitchDomain && (errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP)) {
                when {
                    // nextUrl stays "" when switching is off, the error code doesn't qualify or
                    // the domains are used up, and the report records which URL was tried.
                    domainSwitcher.value.hasNext() -> getDomainSwitcher().nextUrl().apply {
                        loadUrl(this)
                    }
                    else -> ""
                }
            } else ""
            StatFacade.reportWebpage("onReceivedError", supportSwitchDomain, failingUrl, "errorCode:$errorCode description:$description nextUrl:$nextUrl")
        }

        override fun onReceivedHttpError(
            view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // Status and reason are read only on API 21 and above; older devices report an empty
            // info string. HTTP errors never switch domains.
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                "statusCode:${errorResponse?.statusCode} reasonPhrase:${errorResponse?.reasonPhrase} reqUrl:${request?.url}"
            } else ""
            logger.error("onReceivedHttpError() $info")
            StatFacade.reportWebpage("onReceivedHttpError", supportSwitchDomain, view?.url ?: "", info)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?,
            error: SslError?) {
            logger.error("onReceivedSslError() url=$currentUrl error=%s", error)
            // The base handler runs first; then any SSL error, whatever its kind, moves to the
            // next domain when switching is on and a domain is left.
            super.onReceivedSslError(view, handler, error)
            lastErrorType = "onReceivedSslError"
            val nextUrl = if (supportSwitchDomain && domainSwitcher.value.hasNext()) {
                getDomainSwitcher().nextUrl().apply {
                    loadUrl(this)
                }
            } else ""
            StatFacade.reportWebpage("onReceivedSslError", supportSwitchDomain, view?.url ?: "", "error:$error nextUrl:$nextUrl")
        }
    }

    companion object {

        /**
         * Used by the client callbacks; returns the same lazy DomainSwitcher instance as
         * domainSwitcher.value.
         */
        private fun WebViewFragment.getDomainSwitcher() = domainSwitcher.value

        private const val INITIAL_STATE = 0
    }

    /** Before a page loads: a fragment whose view is gone (binding null) only logs it. */
    private fun onCreateUrlCheck() {
        if (binding == null) logger.warn("loadUrl() without a view, url=%s", currentUrl)
    }
}
