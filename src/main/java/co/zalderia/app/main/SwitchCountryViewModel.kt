package co.zalderia.app.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.accelerator.vpn.ServerListSubscriber
import app.net.HttpRequester
import app.settings.AppCache
import co.zalderia.app.AcceleratorApplication
import logging.Logger2
import requester.RequesterFactory
import rx.AppSchedulers

/**
 * State of the server list screen: the search keyword and the selected country.
 */
class SwitchCountryViewModel(application: Application) : AndroidViewModel(application) {
    val logger: Logger2 = Logger2.create(SwitchCountryViewModel::class.java.name)

    private val keyword = MutableLiveData("")
    private val selectedCountry = SelectedCountry()

    fun getKeyword(): MutableLiveData<String> = keyword

    fun selectedCountry(): SelectedCountry = selectedCountry

    /** Asks the API for the server list; ServerListSubscriber caches it (dayTrafficState 1, then 2). */
    fun refreshServerList() {
        MainViewModel.dayTrafficState.value = 1
        AcceleratorApplication.instance.appComponent.i(RequesterFactory::class.java).create(HttpRequester::class.java)
            .getServerList("").observeOn(AppSchedulers.scheduler()).subscribe(ServerListSubscriber(this))
    }

    /**
     * The selected country, kept in the server store and handed to the main screen as
     * (name, code).
     */
    class SelectedCountry {
        fun current(): String =
            AppCache.serverStore.value?.decodeString("server_net_country_select", "") ?: ""

        fun update(name: String) {
            val code = AppCache.ServerList.instance.getNetServers()
                .firstOrNull { it.displayName == name }?.linkInfoList?.firstOrNull()?.linkCountryCode ?: ""
            AppCache.serverStore.value?.encode("server_net_country_select", name)
            AppCache.serverStore.value?.encode("server_net_country_select_code", code)
            MainViewModel.countrySelectState.value.value = Pair(name, code)
        }
    }
}
