/*
 * Show and hide contract for an update panel, each taking its UpdateState.
 */
package app.update

interface DialogVisibility {
    fun show(state: UpdateState)

    fun hide(state: UpdateState)
}
