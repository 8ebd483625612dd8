/*
 * Splash screen that counts the distinct days the app is launched, stores this launch time, and
 * sets the privacy-statement LiveData from the config store so an AgreementResultLambda can
 * observe it. When onServiceCreated runs, which happens at most once per instance, it fetches
 * Firebase remote config unless Au reports audited. It then either waits for privacy agreement or
 * schedules a two-second timer that calls gotoMainActivity. That method reports any incoming URI,
 * forwards a webURL query parameter to MainActivity and finishes. onDestroy cancels the timer and
 * exits the whole app when needsCleanup is set.
 */
package co.zalderia.app.splash

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.splash.agreement.AgreementResultLambda
import audit.Au
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.main.MainActivity
import co.zalderia.app.util.statusbar.StatusBarAnnotation
import co.zalderia.app.util.statusbar.StatusBarType
import com.alibaba.fastjson.JSONObject
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import logging.Logger2 as Logger
import app.report.StatFacade
import app.settings.AppCache
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

@StatusBarAnnotation(type = StatusBarType.PIC, isDark = true)
class SplashActivity : BaseFragmentActivity() {

    private val logger = Logger.getLogger(SplashActivity::class.java.name)
    val viewModel: SplashViewModel by viewModels()
    /**
     * When true, onServiceCreated starts no timer and goes on only if privacyAgreed is also true.
     */
    var privacyDialogShown = false
    /**
     * Checked in onDestroy: when true, destroying this screen exits the whole application.
     */
    var needsCleanup = false
    /**
     * Kept so onDestroy can cancel a navigation that is still pending.
     */
    private var timer: Timer? = null
    /**
     * Guards onServiceCreated so that repeated calls do the work only once.
     */
    var initStarted = false
    var privacyAgreed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        var lastCalendar: Calendar = Calendar.getInstance()
        // A missing stored time falls back to 0, the epoch, so the first launch always counts as a
        // new day.
        val lastLaunchTime = AppCache.configStore.value?.decodeLong("launch_time_last", 0) ?: 0L
        val lastDate = Date(lastLaunchTime)
        lastCalendar.time = lastDate
        var nowCalendar: Calendar = Calendar.getInstance()
        val nowDate = Date(System.currentTimeMillis())
        nowCalendar.time = nowDate
        val lastYear = lastCalendar.get(Calendar.YEAR)
        val nowYear = nowCalendar.get(Calendar.YEAR)

        // Year and day-of-year are compared together, because January 1 of two different years
        // shares day 1 and differs only by year.
        val lastDay = lastCalendar.get(Calendar.DAY_OF_YEAR)
        val nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR)

        // count the number of distinct days the app was launched
        if (lastYear != nowYear || lastDay != nowDay) {
            // Increments the launch-day counter, starting from 0 when the key is absent.
            AppCache.configStore.value?.encode("launch_app_day", (AppCache.configStore.value?.decodeInt("launch_app_day", 0) ?: 0) + 1)
        }
        // Written after the comparison, so the next launch is measured against this one.
        AppCache.configStore.value?.encode("launch_time_last", System.currentTimeMillis())
        // Defaults to true when the key is absent; the observer receives this value once the
        // activity is started.
        viewModel.privacyStatement.value = AppCache.configStore.value?.decodeBool("private_statement", true) ?: true
        viewModel.privacyStatement.observe(this, Observer(AgreementResultLambda(this)))
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        if (needsCleanup){
            //需要退出App
            AcceleratorApplication.getInstance().exitApp()
        }
    }

    override fun onServiceCreated() {
        if (initStarted){
            return
        }
        initStarted = true
        logger.w("onServiceCreated")
        // After the first fetch Au is marked audited, so later calls skip remote config entirely.
        if (Au.isAudited()){
            Au.logger.w("initHttpApiRequest isForbidden")
        }else{
            val remoteConfig = Firebase.remoteConfig
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings { })
            // Local cached auto_upload_log serves as the default until fetched values are
            // activated.
            remoteConfig.setDefaultsAsync(HashMap<String, Any>().apply {
                put("auto_upload_log", AppCache.configStore.value?.decodeBool("auto_upload_log", false) ?: false)
            })
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener { }
                .addOnSuccessListener {
                    // Only a successful fetch is handled; the completion and failure listeners do
                    // nothing.
                    remoteconfig.FetchResultHandler(remoteConfig).invoke(it)
                }
                .addOnFailureListener { }
            Au.setAudited(true)
        }

        if (privacyDialogShown){
            if (privacyAgreed) {
                gotoMainActivity()
            }
        }else{
            // leave the splash screen after a fixed delay
            timer = Timer()
            // run executes on the Timer's own thread, not the main thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    gotoMainActivity()
                }
            }, 2000)
        }
    }

    fun gotoMainActivity() {
        logger.w("gotoMainActivity")
        // This local name shadows Activity.intent, so this.intent below reads the launching intent
        // and plain intent the new one.
        val intent = Intent(this@SplashActivity, MainActivity::class.java)
        intent.putExtra("from", 1)

        try {
            if (this.intent.data != null) {
                logger.info("checkBackflowData() uri:" + this.intent.data)

                val uri = this.intent.data
                // The event is sent only when a reporter exists, with the URI string under "uri".
                if (StatFacade.REPORTER != null) {
                    val jsonObject = JSONObject()
                    jsonObject["uri"] = uri?.toString() ?: ""
                    StatFacade.REPORTER?.reportEvent("backflow-uri", jsonObject)
                }
            }
        } catch (e: Exception) {
            // Errors are only logged, and navigation still goes ahead.
            logger.error(Log.getStackTraceString(e))
        }

        try {
            if (this.intent.data != null) {
                val scheme = this.intent.scheme
                val host = this.intent.data?.host
                logger.debug("scheme : $scheme")
                logger.debug("host : $host")

                // For example, ?webURL=x forwards x as web_url; an absent or empty value adds
                // nothing.
                val webUrl = this.intent.data?.getQueryParameter("webURL")
                if (!webUrl.isNullOrEmpty()) {
                    intent.putExtra("web_url", webUrl)
                    logger.debug("webUrl : $webUrl")
                }
            }

        } catch (e: Exception) {
            logger.error(Log.getStackTraceString(e))
        }

        startActivity(intent)
        // Finishing removes the splash screen from the back stack.
        this@SplashActivity.finish()
    }
}
