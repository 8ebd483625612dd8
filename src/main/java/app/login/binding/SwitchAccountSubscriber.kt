/*
 * Handles the reply to a switch-account login as an RxJava Subscriber, reporting a stat and
 * posting the outcome to configReady. Errors, a null reply and a non-success reply post false. On
 * success it merges the server's account fields into the stored user record. The entered username
 * is kept and the password is cleared. It then sets the native bound flag from the merged record,
 * saves it and posts true.
 */
package app.login.binding

import android.util.Log
import app.accelerator.vpn.VpnNativeState
import app.report.StatFacade
import com.alibaba.fastjson.JSON as JsonParser
import logholder.LogHolder
import logsink.LogSink
import app.nettest.JsonUtil
import app.settings.AppCache
import co.zalderia.app.login.BindAccountViewModel
import co.zalderia.app.repository.entities.http.UserBean
import rx.Subscriber

class SwitchAccountSubscriber(val viewModel: BindAccountViewModel, val username: String, val password: String) :
    Subscriber<Any>() {
    override fun onCompleted() {
        (LogHolder.delegate.p as LogSink).info(viewModel.logger.tag, "onCompleted")
    }

    /**
     * A null throwable posts nothing, so configReady stays as it was.
     */
    override fun onError(e: Throwable?) {
        if (e != null) {
            val trace = Log.getStackTraceString(e)
            viewModel.logger.error(trace)
            StatFacade.reportBindAccount(STAT_EVENT_SWITCH_FAILED, trace, "")
            viewModel.configReady.postValue(false)
        }
    }

    override fun onNext(t: Any?) {
        val response = t as UserBean?
        if (response == null) {
            (LogHolder.delegate.p as LogSink).warn(viewModel.logger.tag, "login fail, userBean is null")
            StatFacade.reportBindAccount(STAT_EVENT_SWITCH_FAILED, "userBean is null", "")
            viewModel.configReady.postValue(false)
            return
        }
        if (!response.isSuccess) {
            viewModel.logger.error("login fail, ${response.digestString}")
            StatFacade.reportBindAccount(STAT_EVENT_SWITCH_FAILED, response.digestString, "")
            viewModel.configReady.postValue(false)
            return
        }
        StatFacade.reportBindAccount(STAT_EVENT_SWITCH_SUCCEED, "userID:${response.result.userID} uname:${username}", "")
        // Begins from the stored record so fields not copied below keep their stored values; uses
        // a fresh UserBean when parsing gives null.
        val userBean = JsonUtil.parseJson(AppCache.userStore.value?.decodeString("user", ""), UserBean::class.java) ?: UserBean()
        userBean.result.userID = response.result.userID
        userBean.result.tokenID = response.result.tokenID
        userBean.result.username = username
        // The stored password becomes empty, so the change-password screen would pre-fill an empty
        // field after a switch.
        userBean.result.password = ""
        userBean.result.expireTime = response.result.expireTime
        userBean.result.forbidden = response.result.forbidden
        userBean.result.googleEmail = response.result.googleEmail
        userBean.result.bindState = response.result.bindState
        userBean.result.hasInit = response.result.hasInit
        // Read after bindState is copied, so the native flag follows the server's bind state and
        // not the old stored one.
        VpnNativeState.setAccountBound(userBean.result.isBindAccount())
        // Write the switched account back to the local store
        AppCache.userStore.value?.encode("user", JsonParser.toJSONString(userBean))
        // Posted only after the updated record has been handed to the store.
        viewModel.configReady.postValue(true)
    }

    companion object {
        private const val STAT_EVENT_SWITCH_FAILED = "reqSwitchAccountFailed"
        private const val STAT_EVENT_SWITCH_SUCCEED = "reqSwitchAccountSucceed"
    }
}
