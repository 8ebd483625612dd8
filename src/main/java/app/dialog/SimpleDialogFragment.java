/*
 * Empty abstract subclass that inherits BaseDialogFragment's lifecycle logging and its show and
 * dismiss helpers unchanged.
 */
package app.dialog;

public abstract class SimpleDialogFragment extends BaseDialogFragment {
}
