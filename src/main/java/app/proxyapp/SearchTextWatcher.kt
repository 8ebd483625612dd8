/*
 * Filters the app list live as text is typed. After each change, the text is upper-cased with the
 * root locale and passed to filterApps. The private constructor plus two typed ones limit the
 * activity to those two types the cast relies on.
 */
package app.proxyapp

import android.text.Editable
import android.text.TextWatcher
import co.zalderia.app.proxyapp.ProxyAppActivity
import co.zalderia.app.startapp.StartAppActivity
import java.util.Locale

class SearchTextWatcher private constructor(val activity: Any) : TextWatcher {
    constructor(activity: ProxyAppActivity) : this(activity as Any)

    constructor(activity: StartAppActivity) : this(activity as Any)

    override fun beforeTextChanged(text: CharSequence?, i: Int, count: Int, after: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        val filterText = editable.toString().uppercase(Locale.ROOT)
        if (activity is StartAppActivity) activity.filterApps(filterText) else (activity as ProxyAppActivity).filterApps(filterText)
    }

    override fun onTextChanged(text: CharSequence?, i: Int, before: Int, count: Int) {}
}
