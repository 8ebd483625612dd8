/*
 * Runs a limited free VPN connection. connect() checks the config, the current V2Ray state and a
 * per-day count kept in AppCache.configStore, asks for VPN permission, shows a non-cancelable
 * TemporaryConnectDialog, then starts V2Ray with an auto-selected server and watches its service
 * state. Two observers chain together: vpnServiceState reaching 1 attaches the connectState
 * observer, and vpnServiceState reaching 3 counts the use, records the time and starts an Rx timer
 * whose subscriber ends the session after freeDurationMin minutes. The activity and the callback
 * are held only weakly, and dismissing the dialog detaches both observers.
 */
package app.dialog

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import app.accelerator.vpn.VpnNativeState
import app.accelerator.vpn.VpnPermissionHelper
import app.core.ServiceUtils
import app.nettest.ResourceUtil
import app.report.StatFacade
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import co.zalderia.app.repository.entities.http.ConfigBean
import co.zalderia.app.v2ray.V2RayConnectHelper
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import logging.Logger2

/**
 * A singleton, so every field below is process-wide and only one temporary-connect flow is tracked
 * at a time.
 */
object TemporaryConnectManager {

    /**
     * Internal so TimeoutTaskSubscriber can log under this class's name.
     */
    internal val logger = Logger2.getLogger(TemporaryConnectManager.javaClass.name)

    /**
     * Weak, so the singleton does not keep a finished activity alive; the permission lambda reads
     * it later and skips its work if the activity has been collected.
     */
    private var mActivity: WeakReference<BaseFragmentActivity>? = null

    /**
     * Also weak; if the caller's lambda is gone, the limit-dialog cancel and the state-3 path
     * invoke nothing, while the early exits in connect() call the strong parameter directly.
     */
    private var mCallback: WeakReference<() -> Unit>? = null

    /**
     * Last value seen by onConnectingStateChanged, used to drop repeated notifications; reset to 0
     * when a new connection starts.
     */
    private var mConnectingState = 0

    /**
     * Tag of the current attempt; it goes into every StatFacade report, is used as the dialog's
     * fragment tag, and is read by TimeoutTaskSubscriber when the timer fires.
     */
    internal var eventTag: String = ""

    /**
     * Set when the loading dialog is shown and cleared by onDialogDestroy; null means there is no
     * dialog to dismiss.
     */
    private var mLoadingDialog: TemporaryConnectDialog? = null

    //最近一次临时连接时间
    internal var mTemporaryConnectTime: Long = 0L;

    //定时器
    private var timeoutSubscription: rx.Subscription? = null

    private var mTemporaryConnecting = false;

    /**
     * 连接v2ray服务
     */
    fun connect(activity: BaseFragmentActivity, permissionHelper: VpnPermissionHelper?, eventTag: String, callback: () -> Unit) {
        // The checks run in order and each exit behaves differently: disabled by config or already
        // started calls the callback; connecting or stopping shows a toast with no callback; over
        // the daily limit shows a dialog whose cancel calls back; a missing permission helper
        // calls back.
        logger.info("connect() eventTag=$eventTag")
        val bindAccountConfig = VpnNativeState.getRepository().getConfigBean()
        // A null config does not block; only an explicit false from isOpenTemporaryConnect() skips
        // the flow.
        if (null != bindAccountConfig && !bindAccountConfig.isOpenTemporaryConnect()) {
            logger.w("isOpenTemporaryConnect is false");
            callback()
            return;
        }

        if (V2RayConnectHelper.isStarted()) {
            logger.w("connect() v2ray is connected already!!!");
            callback()
            return;
        }

        // On this path only a toast and a report are produced, and unlike the other early exits
        // the callback is not invoked.
        if (V2RayConnectHelper.isConnecting() ||
                V2RayConnectHelper.isStopping()) {
            logger.w("connect() v2ray is connecting!!!")
            val appContext = AcceleratorApplication.getApplicationLike();
            val builder = toast.ToastMaker.makeText(appContext, appContext.resources.getText(R.string.warning_free_connecting), Toast.LENGTH_LONG)
            builder.toast.show();

            StatFacade.reportTemporaryConnect("isConnectIng", eventTag,
                    "isConnectStateStartIng=" + V2RayConnectHelper.isConnectFailed()
                            + " isConnectStateIng=" + V2RayConnectHelper.isConnecting()
                            + " isConnectStateStopIng=" + V2RayConnectHelper.isStopping())
            return;
        }
        // State is stored only after the first three checks pass, so a rejected call leaves the
        // previous attempt's tag and references untouched.
        this.eventTag = eventTag

        mCallback = WeakReference(callback);

        mActivity = WeakReference(activity)
        // Besides answering, canTemporaryConnect() resets the stored date and count when the day
        // has changed.
        val bindFree = canTemporaryConnect()

        if (!bindFree) {
            logger.failure("connect() temporary connect limit!!!")
            val fragmentMgr = activity.supportFragmentManager

            val s = ResourceUtil.getString(R.string.warning_free_connect_times_limit)

            val dialog = CommonDialog.newInstance()
            dialog.content = s
            // Cancel goes through the weak callback stored above, so it fires only while the
            // caller's lambda is still reachable.
            dialog.onCancel = {
                mCallback?.get()?.invoke()
            }

            dialog.show(fragmentMgr, "LimitWarning")

            StatFacade.reportTemporaryConnect("canTemporaryConnect", eventTag,"false");
            return
        }

        if (null == permissionHelper) {
            logger.failure("connect() permissionHelper is null.")
            StatFacade.reportTemporaryConnect("permissionHelperIsNull", eventTag,"false");
            callback()
            return;
        }

        // The lambda runs once the permission result is known; the activity is read again from the
        // weak reference because it may be gone by then.
        permissionHelper.requestPermission { isPrepared ->
            if (isPrepared) {
                logger.w("connect permission request succeed.")

                mActivity?.get()?.let { activity ->
                    val args = Bundle()
                    TemporaryConnectDialog().apply {
                        arguments = args
                        mLoadingDialog = this
                        show(activity.supportFragmentManager, TemporaryConnectManager.eventTag)
                    }
                    mLoadingDialog?.onDismiss = onDialogDestroy
                    // With isCancelable false, back press and outside touches do not close the
                    // dialog; dismissLoadingDialog closes it, and dismissal triggers
                    // onDialogDestroy.
                    mLoadingDialog?.isCancelable = false
                }

                logger.w("connectV2Ray");

                // V2Ray is started inside the same activity check, so if the activity was
                // collected nothing starts and the callback is not invoked.
                mActivity?.get()?.let { activity ->
                    mTemporaryConnecting = true;
                    mConnectingState = 0;
                    V2RayConnectHelper.setConnectState(5)
                    V2RayConnectHelper.autoSelectServer()
                    // Observed with the activity as lifecycle owner, so LiveData drops the
                    // observer when the activity is destroyed and delivers the latest value once
                    // it is active.
                    V2RayConnectHelper.vpnServiceState.observe(activity,
                            onConnectStateChanged)
                    StatFacade.reportTemporaryConnect("connectV2Ray", TemporaryConnectManager.eventTag,"");
                }
            } else {
                logger.failure("connect() no vpn permission.")
                StatFacade.reportTemporaryConnect("noVpnPermission", TemporaryConnectManager.eventTag,"");
                callback()
            }
        }
    }

    /**
     * 监听连接状态改变
     */
    private val onConnectStateChanged: Observer<Int> = Observer { state ->
        logger.info("updateConnectSate() state=$state")

        // Values 1, 3 and 0 are handled; any other vpnServiceState value is ignored.
        when (state) {
            1 -> {
                logger.w("connectingLinkLoadState(), Loading services…")
                mActivity?.get()?.let { activity ->
                    V2RayConnectHelper.connectState.removeObserver(onConnectingStateChanged)
                    // Removing before observing keeps a single registration bound to the current
                    // activity when 1 arrives more than once.
                    V2RayConnectHelper.connectState.observe(activity,
                            onConnectingStateChanged)
                }
            }
            3 -> {
                logger.w("updateConnectSate() vpn connect succeed.")
                // The count rises only on success, so failed attempts do not use up the daily
                // allowance.
                increaseTemporaryConnectCount()
                // Cancelling an earlier timer first means a repeated 3 restarts the full duration
                // instead of stacking timers.
                timeoutSubscription?.let { subscription ->
                    if (!subscription.isUnsubscribed) {
                        subscription.unsubscribe();
                    }
                }

                // Recorded before the timer is scheduled, so TimeoutTaskSubscriber's realTime is
                // measured from this moment.
                mTemporaryConnectTime = System.currentTimeMillis();

                scheduleTemporaryConnectTimeoutTask()

                //隐藏等待框
                dismissLoadingDialog();

                StatFacade.reportTemporaryConnect("connectV2RaySuccess", eventTag,"");

                mCallback?.get()?.invoke()
            }
            // Only the dialog closes here; the observers are removed by the dialog's onDismiss.
            0 -> {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * 监听连接状态改变
     */
    private val onConnectingStateChanged: Observer<Int> = Observer { state ->

        if (mConnectingState != state){
            // Values equal to the last one are ignored; because mConnectingState starts each
            // attempt at 0, a first 0 is dropped too.
            mConnectingState = state;

            logger.info("updateConnectingSate() $mConnectingState")

            when (mConnectingState) {
                // On 3 this observer detaches and pushes 3 into V2RayConnectHelper; closing the
                // dialog is left to the vpnServiceState observer.
                3 -> {
                    V2RayConnectHelper.connectState.removeObserver(onConnectingStateChanged)
                    V2RayConnectHelper.setConnectState(3)
                }
                // On 5 the state is pushed back to 0, the failure is reported, and the dialog and
                // a toast follow; the caller's callback is not invoked on this path.
                5 -> {
                    logger.failure("connectingLinkLoadState() v2ray connet failed.")
                    V2RayConnectHelper.connectState.removeObserver(onConnectingStateChanged)
                    V2RayConnectHelper.setConnectState(0)

                    StatFacade.reportTemporaryConnect("connectV2RayFailed", eventTag,"")

                    //隐藏等待框
                    dismissLoadingDialog();

                    toast.ToastMaker.makeText(AcceleratorApplication.getApplicationLike(), ResourceUtil.getString(R.string.bind_account_hint_start_vpn_failed), Toast.LENGTH_SHORT).toast.show()
                }
            }

        }
    }

    /**
     * dismiss loadingDialog.
     */
    private fun dismissLoadingDialog() {
        // isAdded keeps the call from dismissing a dialog that is not attached to a
        // FragmentManager.
        if (mLoadingDialog != null && mLoadingDialog!!.isAdded && mLoadingDialog != null) {
            mLoadingDialog!!.dismissSilently();
        }
    }


    /**
     * Called by TimeoutTaskSubscriber on the main thread when the free period ends; it sends
     * service message 4 and shows a toast.
     */
    internal fun onTemporaryConnectTimeout() {
        ServiceUtils.sendServiceMessage(AcceleratorApplication.getApplicationLike(), 4, "");
        toast.ToastMaker.makeText(AcceleratorApplication.getApplicationLike(), ResourceUtil.getString(R.string.bind_free_connect_timeout), Toast.LENGTH_LONG).toast.show();
    }

    /**
     * Set as the loading dialog's onDismiss, so later V2Ray state changes stop driving this flow;
     * the timeout subscription is left running, so an active session still expires.
     */
    private val onDialogDestroy: () -> Unit = {
        logger.w("onDialogDestroy()")
        V2RayConnectHelper.vpnServiceState.removeObserver(onConnectStateChanged)
        V2RayConnectHelper.connectState.removeObserver(onConnectingStateChanged)
        mLoadingDialog = null
    }

    /**
     * 判读今天是否能临时连接
     */
    private fun canTemporaryConnect(): Boolean {
        // The count only applies when the stored date equals today's yyyy-MM-dd string in the
        // device's default time zone.
        var result = true;

        //校验使用限制
        val localDate = AppCache.configStore.value?.decodeString("temporary_connect_date") ?: ""
        // If configStore.value is null, the date reads as empty and the count as 0, so the else
        // branch runs and its encode calls do nothing.
        var localTimes = AppCache.configStore.value?.decodeInt("temporary_connect_times", 0) ?: 0
        val curData = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()));

        logger.info("canTemporaryConnect() localDate=$localDate localTimes=$localTimes curData=$curData")

        if (localDate == curData) {
            // 当天的
            val config = VpnNativeState.getRepository().getConfigBean();

            // Example: with freeTimesDaily 3, a stored count of 3 gives 3 >= 3, which blocks, and
            // a count of 2 is allowed; a missing config falls back to the ConfigBean().Result()
            // default.
            if (localTimes >= (config?.result?.freeTimesDaily ?: ConfigBean().Result().freeTimesDaily)) {
                // 当天使用超限
                result = false
            }
        } else {
            // 非当天，重置使用数据
            AppCache.configStore.value?.encode("temporary_connect_date", curData)
            // A new day stores today's date and a zero count before checking, so the only test
            // left is whether the daily allowance is at least 1.
            AppCache.configStore.value?.encode("temporary_connect_times", 0)

            val config = VpnNativeState.getRepository().getConfigBean();

            if ((config?.result?.freeTimesDaily
                            ?: ConfigBean().Result().freeTimesDaily) <= 0) {
                // 当天使用超限
                result = false
            }
        }
        return result
    }

    /**
     * 增加临时连接次数
     */
    private fun increaseTemporaryConnectCount() {
        // Read, add one, write back, for example stored 2 becomes 3; the date key is left as
        // canTemporaryConnect last wrote it.
        val localTimes = AppCache.configStore.value?.decodeInt("temporary_connect_times", 0) ?: 0
        val updateTimes = localTimes + 1;
        AppCache.configStore.value?.encode("temporary_connect_times", updateTimes);

        logger.info("increaseTemporaryConnectCount() updateTimes:$updateTimes")
    }

    /**
     * 调度临时连接任务
     */
    private fun scheduleTemporaryConnectTimeoutTask() {

        val config = VpnNativeState.getRepository().getConfigBean()
        // Minutes from the config, or the ConfigBean default; a value of 0 makes the timer emit
        // right away.
        val tempDuration = config?.result?.freeDurationMin ?: ConfigBean().Result().freeDurationMin;
        logger.info("scheduleTemporaryConnectTimeoutTask() tempDurationMin=${tempDuration} mTemporaryConnectTime=${mTemporaryConnectTime}")

        // fires once after tempDuration minutes
        timeoutSubscription = rx.Observable.timer(tempDuration.toLong(), TimeUnit.MINUTES, rx.schedulers.Schedulers.computation())

                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(TimeoutTaskSubscriber())
    }

}
