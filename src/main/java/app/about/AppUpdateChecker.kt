/*
 * Queries Play Core for this app's update info, keeps the latest result in a LiveData, and can
 * launch the update flow from it. checkVersionUpdate creates the manager and registers an
 * asynchronous success listener. startUpdate reuses the stored info, or, when none has arrived
 * yet, runs the check with autoStart so the flow launches once the info comes back.
 */
package app.about

import androidx.lifecycle.MutableLiveData
import co.zalderia.app.BaseFragmentActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import logging.Logger2

class AppUpdateChecker {

    /**
     * Null until the first check succeeds; startUpdate uses that null to decide whether a check
     * must run first.
     */
    val updateState = MutableLiveData<AppUpdateInfo>()

    /**
     * Assigned only in checkVersionUpdate; startUpdate reads it only once updateState holds a
     * value, which needs a prior check.
     */
    lateinit var appUpdateManager: AppUpdateManager

    val logger = Logger2.create(AppUpdateChecker::class.java.name)

    fun checkVersionUpdate(activity: BaseFragmentActivity, autoStart: Boolean) {
        appUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        val onAppUpdateInfo =
            { state: AppUpdateInfo ->
                updateState.value = state
                logger.log("checkVersionUpdate state=" + state.updateAvailability() + ":versionCode" + state.availableVersionCode())
                if (state.updateAvailability() == 2 && autoStart) {
                    startUpdate(activity)
                }
            }
        appUpdateInfoTask.addOnSuccessListener(onAppUpdateInfo)
    }


    fun startUpdate(activity: BaseFragmentActivity) {
        if (updateState.value == null) {
            checkVersionUpdate(activity, true)
        } else {
            val appUpdateInfo: AppUpdateInfo? = updateState.value
            if (appUpdateInfo != null) {
                // Passes update type 1 and request code 2; the activity's result callback receives
                // that request code.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, 2)
            }
        }
    }
}
