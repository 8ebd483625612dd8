/*
 * Holds the binding screen's state across recreation: LiveData for the bind result and config
 * readiness, an API service built lazily by BindServiceFactory, and a lazily built empty
 * BindGoogleBean.Result from NewResultFactory.
 */
package co.zalderia.app.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.zalderia.app.repository.entities.http.BindGoogleBean
import logging.Logger2

class BindAccountViewModel(application: Application) : AndroidViewModel(application) {

    val logger = Logger2.getLogger(BindAccountViewModel::class.java.name)
    private val emptyResult = lazy(NewResultFactory)
    val bindResult = MutableLiveData<BindGoogleBean.Result>()
    val configReady = MutableLiveData<Boolean>()
    val apiService by lazy(BindServiceFactory)

    fun getEmptyResult(): BindGoogleBean.Result {
        return emptyResult.value as BindGoogleBean.Result
    }
}
