/*
 * Receives the server list response as an Rx subscriber. A successful reply with a result is
 * cached as JSON in the server store, and the request time goes into the config store. Both a
 * reply of any kind and an error post 2 to dayTrafficState, so waiters see the request end either
 * way. onCompleted only logs.
 */
package app.accelerator.vpn

import android.util.Log
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.main.MainViewModel
import co.zalderia.app.main.SwitchCountryViewModel
import co.zalderia.app.repository.entities.http.NetServerListBean
import com.google.gson.Gson
import rx.Subscriber
import logholder.LogHolder
import logsink.LogSink

class ServerListSubscriber(private val viewModel: SwitchCountryViewModel) : Subscriber<NetServerListBean?>() {
  override fun onCompleted() {
    (LogHolder.current.p as LogSink).w(viewModel.logger.tag, "onCompleted", *arrayOf<Any>())
  }

  override fun onError(th: Throwable) {
    // The full stack trace is logged as text, and nothing is cached on error.
    viewModel.logger.e(Log.getStackTraceString(th))
    MainViewModel.dayTrafficState.postValue(2)
  }

  override fun onNext(netServerListBean: NetServerListBean?) {
    if (netServerListBean != null && netServerListBean.isSuccess) {
      val serverList = netServerListBean.result
      if (serverList != null) {
        val currentTimeMillis = System.currentTimeMillis()
        // If either store holds no value, its write is skipped. The time is in milliseconds since
        // the epoch.
        AppCache.configStore.value?.encode("server_list_request_time_last", currentTimeMillis)
        AppCache.serverStore.value?.encode("server_net_list", Gson().toJson(serverList))
      }
    }
    // The list request is over (the server list state that the connect flow waits for).
    MainViewModel.dayTrafficState.postValue(2)
  }

  /** The connect flow's list request, which has no server list screen. */
  constructor() : this(SwitchCountryViewModel(AcceleratorApplication.getInstance()))
}
