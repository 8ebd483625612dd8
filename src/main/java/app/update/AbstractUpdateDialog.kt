/*
 * Holds the five views of the update panel, which BaseUpdateDialog's lazy root view assigns before
 * onShow runs; subclasses only set their text and listeners.
 */
package app.update

import android.app.Activity
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

abstract class AbstractUpdateDialog(activity: Activity, container: ViewGroup, args: DialogArgs):
    BaseUpdateDialog(activity, container, args) {

    lateinit var titleView: TextView
    lateinit var descView: TextView
    lateinit var cancelButton: TextView
    lateinit var confirmButton: TextView
    lateinit var progressBar: ProgressBar

}
