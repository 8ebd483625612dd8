/*
 * Handles the two answers from PrivacyDialog on the splash screen. Agreeing sets privacyAgreed,
 * tracks and reports is_agree true, writes false under "private_statement" in the config MMKV
 * store, and opens the main activity only when initStarted is true. Rejecting starts a
 * StatReporter from the app component, tracks and reports is_agree false, runs the crash report if
 * sStatReporter is set, then flags cleanup and finishes the activity.
 */
package app.splash.agreement

import analytics.Analytics
import app.privacy.ui.PrivacyDialog
import app.report.StatFacade
import app.report.StatReporter
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.splash.SplashActivity
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV

class SplashAgreementListener(private val activity: SplashActivity) : PrivacyDialog.PrivacyListener {
    override fun onAgree() {
        activity.privacyAgreed = true
        Analytics.EventTracker.trackEvent("start", "agree")
        val jSONObject = JSONObject()
        jSONObject.put("is_agree", true)
        StatFacade.reportEvent("private_statement", jSONObject)
        // 访问 viewModel（结果未使用）
        activity.viewModel
        val value: MMKV? = AppCache.configStore.value
        // With no MMKV store yet the flag is skipped and onAgree carries on.
        if (value != null) {
            value.encode("private_statement", false)
        }
        if (!activity.initStarted) {
            // 初始化未完成，等待
            return
        }
        // 初始化完成，进入首页
        activity.gotoMainActivity()

    }
    override fun onReject() {
        val statReporter = AcceleratorApplication.instance.getAppComponent()
            .i(StatReporter::class.java)
        // init receives the application context rather than the activity, and is called before
        // start.
        statReporter.init(
            activity.applicationContext
        )
        statReporter.start()
        Analytics.EventTracker.trackEvent("start", "disagree")
        val jSONObject = JSONObject()
        jSONObject.put("is_agree", false)
        StatFacade.reportEvent("private_statement", jSONObject)
        if (StatFacade.sStatReporter != null) {
            StatFacade.sStatReporter.handleReportOnCrash()
        }
        activity.needsCleanup = true
        activity.finish()
    }

}
