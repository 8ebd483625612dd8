package app.proxyapp

import android.text.Editable
import android.text.TextWatcher
import co.zalderia.app.proxyapp.ProxyAppActivity
import java.util.Locale

class SearchTextWatcher(val activity: ProxyAppActivity) : TextWatcher {
    /**
     * Only the final text is used, so the before and during hooks do nothing.
     */
    override fun beforeTextChanged(text: CharSequence?, i: Int, count: Int, after: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        // Filters on every edit; a null editable turns into the text "NULL" here.
        val filterText = editable.toString().uppercase(Locale.ROOT)
        activity.filterApps(filterText)
    }

    override fun onTextChanged(text: CharSequence?, i: Int, before: Int, count: Int) {}
}
