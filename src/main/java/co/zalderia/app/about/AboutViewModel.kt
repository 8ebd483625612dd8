package co.zalderia.app.about

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class AboutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created on first access, starting at 0.
     */
    val state by lazy {
        MutableLiveData(0)
    }
    var count: Int = 1

    /**
     * Stores the count first, so the listener receives the new value.
     */
    fun updateCount(count: Int, listener: (Int) -> Unit) {
        this.count = count
        listener(this.count)
    }

    companion object {
        /** updateCount on the given model, in the form the log upload calls it. */
        fun updateCount(model: AboutViewModel, count: Int, listener: (Int) -> Unit) = model.updateCount(count, listener)
    }

}
