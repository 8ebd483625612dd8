/*
 * Handles the reply to a Google-account bind request as an RxJava Subscriber, turning each outcome
 * into a stat report and a value posted to the view model's bindResult. A thrown error, a null
 * reply and a non-success reply all post the view model's empty result. Otherwise the server's
 * result decides between failed, already bound and succeeded. Only on success is the locally
 * stored user record changed: it is marked bound with the Google email, and then the result is
 * posted.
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
import co.zalderia.app.repository.entities.http.BindGoogleBean
import co.zalderia.app.repository.entities.http.UserBean
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import rx.Subscriber

class BindGoogleSubscriber(val viewModel: BindAccountViewModel, val account: GoogleSignInAccount) :
    Subscriber<Any>() {
    override fun onCompleted() {
        (LogHolder.delegate.p as LogSink).info(viewModel.logger.tag, "onCompleted")
    }

    /**
     * A null throwable does nothing, so no reply of any kind is posted to bindResult in that case.
     */
    override fun onError(e: Throwable?) {
        if (e != null) {
            val trace = Log.getStackTraceString(e)
            viewModel.logger.error(trace)
            StatFacade.reportBindAccount(STAT_EVENT_BIND_FAILED, trace, "")
            viewModel.bindResult.postValue(viewModel.getEmptyResult())
        }
    }

    override fun onNext(t: Any?) {
        // The reply arrives as Any, so a non-null value of any other type makes this cast throw.
        val response = t as BindGoogleBean?
        if (response == null) {
            (LogHolder.delegate.p as LogSink).warn(viewModel.logger.tag, "bind google fail, userBean is null")
            StatFacade.reportBindAccount(STAT_EVENT_BIND_FAILED, "Rsp is null", "")
            viewModel.bindResult.postValue(viewModel.getEmptyResult())
            return
        }
        if (!response.isSuccess) {
            viewModel.logger.error("bind google fail, ${response.digestString}")
            StatFacade.reportBindAccount(STAT_EVENT_BIND_FAILED, response.digestString, "")
            viewModel.bindResult.postValue(viewModel.getEmptyResult())
            return
        }
        // The three checks run in order and only the first match reports and posts; a result that
        // matches none of them posts nothing, so observers get no reply.
        if (response.result.isBindFailed()) {
            StatFacade.reportBindAccount(STAT_EVENT_BIND_FAILED, "email:${account.email}", "")
            viewModel.bindResult.postValue(response.result)
        } else if (response.result.isBindAlready()) {
            StatFacade.reportBindAccount(STAT_EVENT_BIND_ALREADY, "email:${account.email} uname:${response.result.username}", "")
            viewModel.bindResult.postValue(response.result)
        } else if (response.result.isBindSucceed()) {
            StatFacade.reportBindAccount(STAT_EVENT_BIND_SUCCEED, "email:${account.email} id:${account.id}", "")
            // Starts from the stored user JSON so that its other fields are kept, and uses a fresh
            // UserBean when parsing gives null.
            val userBean = JsonUtil.parseJson(AppCache.userStore.value?.decodeString("user", ""), UserBean::class.java) ?: UserBean()
            // The native bound flag is set before the record is saved, and it is set
            // unconditionally true here rather than read from the record.
            VpnNativeState.setAccountBound(true)
            userBean.result.bindState = 1
            userBean.result.googleEmail = "${account.email}"
            // Write the updated user back to the local store
            AppCache.userStore.value?.encode("user", JsonParser.toJSONString(userBean))
            viewModel.bindResult.postValue(response.result)
        }
    }

    companion object {
        private const val STAT_EVENT_BIND_FAILED = "reqBindFailed"
        private const val STAT_EVENT_BIND_ALREADY = "reqBindAlready"
        private const val STAT_EVENT_BIND_SUCCEED = "reqBindSucceed"
    }
}
