/*
 * Holds the privacy-statement flag as LiveData that SplashActivity sets and observes, surviving
 * configuration changes.
 */
package co.zalderia.app.splash

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class SplashViewModel(application: Application) : AndroidViewModel(application){
    val privacyStatement by lazy {
        MutableLiveData<Boolean>()
    }
}
