/*
 * Logs every lifecycle callback through LogHolder.printer, tagged by a Logger2 named after the
 * runtime subclass, and then hands the call to DialogFragment. onCreateView returns null and
 * onViewCreated does nothing, so subclasses must supply their own view or dialog. dismissSilently
 * and showFragment let callers dismiss and show without failing after state has been saved.
 * showFragment sets two private DialogFragment flags by reflection before adding itself in a
 * transaction.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;

import logging.Logger2;
import logholder.LogHolder;

public class BaseDialogFragment extends DialogFragment {

    /**
     * getClass() makes the tag the concrete subclass name rather than BaseDialogFragment. The
     * field is public and not final, which is why every callback checks it for null before
     * logging.
     */
    public Logger2 logger = Logger2.create(this.getClass().getName());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onAttach");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onCreate");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onCreateView");
        }

        // Returning null gives the fragment no content view of its own, so a subclass that shows
        // content must override this or build its dialog directly.
        return null;
    }

    @Override
    public void onDestroy() {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onDestroyView");
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onDetach");
        }
        super.onDetach();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(final Bundle savedInstanceState) {
        // Pure pass-through with no log line, unlike the other callbacks.
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onPause() {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onPause");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onResume");
        }
        super.onResume();
    }

    /**
     * Empty body that does not call super, so any work a subclass needs here must be written in
     * its own override.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onStart");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (logger != null) {
            LogHolder.printer.info(logger.tag, "DialogFragment Life --> onStop");
        }
        super.onStop();
    }

    @Override
    public void finalize() throws Throwable {
        if (logger != null) {
            // Runs on the garbage collector's finalizer thread, so this line shows when an
            // instance has actually been reclaimed.
            LogHolder.printer.info(logger.tag, "finalize");
        }
        super.finalize();
    }

    public void dismissSilently() {
        // If state has already been saved, the dismissal is not kept, so a restored activity can
        // show the dialog again.
        dismissAllowingStateLoss();
    }

    /**
     * Sets mDismissed to false and mShownByMe to true by reflection, then adds this fragment with
     * the given tag in a transaction committed with state loss allowed.
     */
    public void showFragment(FragmentManager fm, String tag) {

        // Mark the dialog as shown so the fragment manager treats it as if show() had been used.
        try {
            // Any of the three lookup failures below is only printed, and the add at the end still
            // runs, so the fragment is added even when the flags were not set.
            Class<?> clsStyle = Class.forName("androidx.fragment.app.DialogFragment");

            Field mDismissedField = clsStyle.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.setBoolean(this, false);

            Field mShownByMeField = clsStyle.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.setBoolean(this, true);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // commitAllowingStateLoss avoids the IllegalStateException that commit() throws after
        // onSaveInstanceState. The add is applied asynchronously, not before this method returns.
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

}
