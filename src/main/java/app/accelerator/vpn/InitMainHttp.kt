package app.accelerator.vpn

import androidx.lifecycle.MutableLiveData
import app.net.HttpRequester
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.repository.entities.http.ConfigBean
import logging.Logger2
import requester.RequesterFactory
import rx.Subscriber

/**
 * The app config of the API's init call (`/app/config/init.htm`), one per process
 * ([mConfig]). [configInitLiveData] turns true once a config has been loaded; until then the
 * accessors give an empty ConfigBean (or null where the caller takes null). The request starts
 * when a screen first observes [configInitLiveData], or when the network comes back without a
 * config (VpnNativeState.onNetChanged).
 */
class InitMainHttp {
    private val logger = Logger2.getLogger(InitMainHttp::class.java.name)

    /** Turns true once the config is loaded; the first screen that observes it starts the request. */
    val configInitLiveData: MutableLiveData<Boolean> = object : MutableLiveData<Boolean>(false) {
        override fun onActive() {
            if (config == null) requestConfig()
        }
    }

    @Volatile
    private var config: ConfigBean? = null

    @Volatile
    private var requesting = false

    /** The loaded config, null until the init call has answered. */
    fun getConfig(): ConfigBean? = config

    fun getConfigBean(): ConfigBean? = config

    /** The loaded config, or an empty one (no result) before it is loaded. */
    fun getConfigManager(): ConfigBean = config ?: ConfigBean()

    fun config(): ConfigBean = getConfigManager()

    fun api(): ConfigBean = getConfigManager()

    /**
     * Requests the init config from the API unless a request is running; on success it is kept
     * and [configInitLiveData] becomes true.
     */
    fun requestConfig() {
        if (requesting) return
        requesting = true
        val requester = (AcceleratorApplication.instance.appComponent)
            .i(RequesterFactory::class.java)
            .create(HttpRequester::class.java)
        requester.newObservable(requester.getApi().configUrl(), ConfigBean::class.java)
            .subscribe(object : Subscriber<ConfigBean>() {
                override fun onCompleted() {
                    requesting = false
                }

                override fun onError(e: Throwable?) {
                    requesting = false
                    logger.error("requestConfig failed: $e")
                }

                override fun onNext(bean: ConfigBean?) {
                    if (bean != null && bean.isSuccess && bean.result != null) {
                        config = bean
                        configInitLiveData.postValue(true)
                    }
                }
            })
    }

    companion object {
        val mConfig: InitMainHttp = InitMainHttp()
    }
}
