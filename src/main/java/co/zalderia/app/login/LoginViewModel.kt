/*
 * Runs the account network calls for the login screens and publishes their outcomes as LiveData.
 * login and updateUserInfo each build an Rx observable through the lazily obtained HttpRequester
 * and take callbacks on the main thread. On failure they log, show a toast and report a stat
 * event. On success both merge server data into the UserBean stored as JSON under the "user" key
 * of AppCache.userStore, blanking its password, then post true to loginResultLiveData or
 * signUpResultLiveData. Neither call posts false, so observers hear only about success.
 */
package co.zalderia.app.login

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import requester.RequesterFactory
import app.accelerator.vpn.VpnNativeState
import app.net.HttpRequester
import app.nettest.JsonUtil
import app.nettest.ResourceUtil
import app.report.StatFacade
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.R
import co.zalderia.app.repository.entities.http.Rsp
import co.zalderia.app.repository.entities.http.UserBean
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.JSON
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import logholder.LogHolder
import logging.Logger2
import logsink.LogSink

class LoginViewModel(application: Application)
    : AndroidViewModel(application) {
    val logger = Logger2.getLogger(LoginViewModel::class.java.name)
    /**
     * Created on first access; the getters below return the same instance on every call.
     */
    private val loginResult = lazy { MutableLiveData<Boolean>() }
    private val signUpResult = lazy { MutableLiveData<Boolean>() }

    /**
     * Server retCodes that get their own messages: 6007 on a failed login, 6006 on a failed
     * user-info change. Any other code falls back to a generic failure string.
     */
    val passwordErrorCode = 6007
    val usernameExistsCode = 6006

    /**
     * Fetched once from the application's component and reused for every request this view model
     * makes.
     */
    private val apiServiceLazy = lazy {
        AcceleratorApplication.instance.appComponent
                .i(RequesterFactory::class.java)
                .v(HttpRequester::class.java) as HttpRequester
    }

    val loginResultLiveData: MutableLiveData<Boolean>
        get() = loginResult.value

    val signUpResultLiveData: MutableLiveData<Boolean>
        get() = signUpResult.value

    /**
     * Sends the new username and password to changeUserInfo. isSignUp only picks the failure text,
     * decides whether a backup copy is written, and is passed to the stat report. Example:
     * isSignUp=false with retCode 5000 toasts change_password_failed, while retCode 6006 toasts
     * signup_username_exists in either mode.
     */
    fun updateUserInfo(isSignUp: Boolean, username: String, password: String) {
        apiServiceLazy.value.let { apiService ->

            apiService.newObservable(apiService
                    .api
                    .changeUserInfo(username, password),
                    Rsp::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Rsp>() {
                        override fun onCompleted() {
                            (LogHolder.config.p as LogSink).info(logger.tag, "onCompleted")
                        }

                        override fun onError(e: Throwable?) {
                            // A null throwable is ignored entirely: no toast and no report.
                            if (e != null) {
                                logger.e(e.message)
                                showToast(getFailureMessageId(isSignUp))
                                StatFacade.reportUserInfoChange(isSignUp, false, username, e.message)
                            }
                        }

                        override fun onNext(rsp: Rsp?) {
                            if (rsp == null) {
                                (LogHolder.config.p as LogSink).error(logger.tag, "change user info fail, rsp is null")
                                showToast(getFailureMessageId(isSignUp))
                                StatFacade.reportUserInfoChange(isSignUp, false, username, "rsp is null")
                                return
                            }

                            if (!rsp.isSuccess) {
                                logger.e("change user info fail, retCode : ${rsp.retCode}, retMsg: ${rsp.retMsg}, toatMsg: ${rsp.toatMsg}")

                                val id = if (rsp.retCode == usernameExistsCode) {
                                    R.string.signup_username_exists
                                } else {
                                    getFailureMessageId(isSignUp)
                                }

                                showToast(id)
                                StatFacade.reportUserInfoChange(isSignUp, false, username, "retCode:${rsp.retCode} retMsg:${rsp.retMsg}")
                                return
                            }

                            val userStore = AppCache.userStore
                            // When parseJson returns null, a fresh UserBean is used, so the update
                            // still goes ahead. Only the name, a blank password and hasInit=1 are
                            // written into it, and the other stored fields are kept.
                            val userString = userStore.value?.decodeString("user", "")

                            val originalUserBean = JsonUtil.parseJson(userString, UserBean::class.java)
                                    ?: UserBean()

                            with(originalUserBean.result) {
                                this.username = username
                                this.password = ""
                                this.hasInit = 1
                            }

                            userStore.value?.encode("user", JSON.toJSONString(originalUserBean))
                            if (isSignUp) {
                                // A sign-up also keeps the same JSON under USER_BACKUP.
                                userStore.value?.encode("USER_BACKUP", JSON.toJSONString(originalUserBean))
                            }
                            // Posted for sign-up and password change alike. postValue hands the
                            // value to observers on a later main-thread pass.
                            signUpResultLiveData.postValue(true)
                            // On success the last argument is the stored user ID; the failure
                            // reports pass an error text there instead.
                            StatFacade.reportUserInfoChange(isSignUp, true, username, originalUserBean.result.userID.toString())
                        }
                    })
        }
    }

    /**
     * Authenticates against the server; isSwitch only affects the sign-in analytics event. A
     * failed response with retCode 6007 toasts the username/password error, and any other failure
     * toasts login_failed.
     */
    fun login(username: String, password: String, isSwitch: Boolean) {
        apiServiceLazy.value.let { apiService ->
            apiService.newObservable(apiService
                    .api
                    .login(username, password),
                    UserBean::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<UserBean>() {
                        override fun onCompleted() {
                            (LogHolder.config.p as LogSink).info(logger.tag, "onCompleted")
                        }

                        override fun onError(e: Throwable?) {
                            if (e != null) {
                                logger.e(e.message)
                                showToast(R.string.login_failed)
                                StatFacade.reportSignIn(username, e.message)
                            }
                        }

                        override fun onNext(userBean: UserBean?) {
                            if (userBean == null) {
                                (LogHolder.config.p as LogSink).error(logger.tag, "login fail, userBean is null")
                                showToast(R.string.login_failed)
                                StatFacade.reportSignIn(username, "userBean is null")
                                return
                            }

                            if (!userBean.isSuccess) {
                                logger.e("login fail, retCode: ${userBean.retCode}, retMsg: ${userBean.retMsg}, toatMsg: ${userBean.toatMsg}")
                                showToast(when (userBean.retCode) {
                                    passwordErrorCode -> R.string.login_username_password_error
                                    else -> R.string.login_failed
                                })
                                StatFacade.reportSignIn(username, "retCode:" + userBean.retCode + " retMsg:" + userBean.retMsg)
                                return
                            }

                            val userStore = AppCache.userStore
                            val userString = userStore.value?.decodeString("user", "")

                            // The stored user is read before it is overwritten, so the event below
                            // can report the old name and ID next to the new ones.
                            val originalUserBean = JsonUtil.parseJson(userString, UserBean::class.java)
                                    ?: UserBean()

                            val userId = userBean.result.userID.toString()
                            val oriUserName = originalUserBean.result.username
                            val oriUserId = originalUserBean.result.userID.toString()
                            val reporter = StatFacade.reporter
                            // The sign-in event is skipped when no reporter is set. The failure
                            // paths use StatFacade.reportSignIn instead.
                            if (reporter != null) {
                                val event = JSONObject()
                                event.put("userId", userId)
                                event.put("userName", username)
                                event.put("isSuccess", true)
                                event.put("isSwitch", isSwitch)
                                event.put("oriUserName", oriUserName)
                                event.put("oriUserId", oriUserId)
                                reporter.track("sign-in", event)
                            }

                            // Copies the server's account fields onto the stored bean instead of
                            // replacing it, so stored fields not listed here survive. username
                            // comes from the typed value, not from the response.
                            with(originalUserBean.result) {
                                this.userID = userBean.result.userID
                                this.tokenID = userBean.result.tokenID
                                this.username = username
                                this.password = ""
                                this.expireTime = userBean.result.expireTime
                                this.forbidden = userBean.result.forbidden
                                this.googleEmail = userBean.result.googleEmail
                                this.bindState = userBean.result.bindState
                                this.hasInit = userBean.result.hasInit
                            }

                            userStore.value?.encode("user", JSON.toJSONString(originalUserBean))
                            // The bind state is passed to VpnNativeState before observers learn of
                            // the success.
                            VpnNativeState.setBindAccount(originalUserBean.result.isBindAccount())
                            loginResultLiveData.postValue(true)
                        }
                    })
        }
    }

    fun showToast(textRes: Int) {
        // Uses the application context, so the toast does not need an attached fragment; the text
        // is looked up through ResourceUtil.getString2.
        Toast.makeText(getApplication<Application>(), ResourceUtil.getString2(textRes), Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Picks the generic failure string: sign_up_failed for sign-up, change_password_failed
         * otherwise.
         */
        fun getFailureMessageId(isSignUp: Boolean) =
                if (isSignUp) R.string.sign_up_failed
                else R.string.change_password_failed
    }

}
