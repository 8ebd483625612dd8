/*
 * Inflates one panel into the container on first use, hidden, and assigns its views to the
 * AbstractUpdateDialog fields before any subclass reads them. show and hide switch that panel
 * between VISIBLE and GONE. When the panel is already in the requested state they log and do
 * nothing else. show calls onShow only on a real change, so subclasses rebind text and listeners
 * once per showing.
 */
package app.update

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import logging.Logger2
import logholder.LogHolder
import logsink.LogSink
import co.zalderia.app.R

abstract class BaseUpdateDialog(
    val activity: Activity,
    val container: ViewGroup,
    val args: DialogArgs
): DialogVisibility{

    private val logger = Logger2.create(javaClass.name)

    /**
     * Inflated with attachToRoot false and then added by hand, so the inflated view itself is
     * returned; the cast requires every subclass to extend AbstractUpdateDialog, otherwise first
     * access throws ClassCastException.
     */
    private val rootView by lazy {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.view_upgrade_dialog, container, false)
        view.visibility = View.GONE
        if (view.parent == null) {
            container.addView(view)
        }
        val dialog = this as AbstractUpdateDialog
        dialog.titleView = view.findViewById(R.id.title)
        dialog.descView = view.findViewById(R.id.desc)
        dialog.cancelButton = view.findViewById(R.id.cancel)
        dialog.confirmButton = view.findViewById(R.id.confirm)
        dialog.progressBar = view.findViewById(R.id.progress_bar)
        view
    }

    final override fun show(state: UpdateState) {
        val isShowing = rootView.visibility == View.VISIBLE
        if (isShowing) {
            (LogHolder.dispatcher.p as LogSink).w(logger.tag, "show %s, %s", state, isShowing)
        } else {
            rootView.visibility = View.VISIBLE
            onShow(state)
        }
    }

    final override fun hide(state: UpdateState) {
        val isHide = !(rootView.visibility == View.VISIBLE)
        if (isHide) {
            (LogHolder.dispatcher.p as LogSink).w(logger.tag, "hide %s, %s", state, isHide)
        } else {
            rootView.visibility = View.GONE
            (LogHolder.dispatcher.p as LogSink).w(logger.tag, "onHide %s", state)
        }
    }

    open fun onShow(state: UpdateState) {
        (LogHolder.dispatcher.p as LogSink).w(logger.tag, "onShow %s", state)
    }

}
