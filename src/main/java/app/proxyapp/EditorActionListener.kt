/*
 * Handles the soft keyboard's search action on a text field. It hides the keyboard, upper-cases
 * the typed text with the root locale, and passes that text to filterApps on the stored activity.
 * Each public constructor fixes the kind, and onEditorAction casts the stored activity back
 * according to that kind, so a kind and its activity type must stay paired.
 */
package app.proxyapp

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import co.zalderia.app.proxyapp.ProxyAppActivity
import co.zalderia.app.startapp.StartAppActivity
import java.util.Locale

// Kind 0 serves ProxyAppActivity, any other kind StartAppActivity
class EditorActionListener private constructor(val kind: Int, val activity: Any) : TextView.OnEditorActionListener {
    constructor(activity: ProxyAppActivity) : this(0, activity)

    constructor(activity: StartAppActivity) : this(1, activity)

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Stays false for any other action, so the framework falls back to its default handling.
        var handled = false
        when (kind) {
            0 -> {
                val proxyActivity = activity as ProxyAppActivity
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    handled = true
                    // Root-locale upper-casing keeps the filter text the same whatever the device
                    // language; for example, "chrome" becomes "CHROME".
                    val searchText = view.text.toString().uppercase(Locale.ROOT)
                    proxyActivity.filterApps(searchText)
                }
            }
            else -> {
                val startActivity = activity as StartAppActivity
                // Same search handling as kind 0, for the start-app list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    handled = true
                    val searchText = view.text.toString().uppercase(Locale.ROOT)
                    startActivity.filterApps(searchText)
                }
            }
        }
        return handled
    }
}
