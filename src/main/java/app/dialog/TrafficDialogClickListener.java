/*
 * Handles the confirm and cancel buttons of the traffic day dialog, choosing behaviour by the
 * action given at construction. Confirm runs the dialog's optional moreClickAction callback.
 * Cancel reports a traffic_dialog_cancel event that carries the dialog's useUpMode. Both paths
 * then dismiss the dialog.
 */
package app.dialog;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

import app.report.StatFacade;

/**
 * Click handler of the traffic dialog: action 0 confirms, any other action cancels.
 */
public final class TrafficDialogClickListener implements View.OnClickListener {
    public final int action;
    public final TrafficDayDialogFragment trafficDialog;

    public TrafficDialogClickListener(TrafficDayDialogFragment trafficDayDialogFragment, int action) {
        this.action = action;
        this.trafficDialog = trafficDayDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                {
                    TrafficDayDialogFragment trafficDialog = this.trafficDialog;
                    // The callback is optional; when it is unset, confirm only closes the dialog.
                    if (trafficDialog.moreClickAction != null) trafficDialog.moreClickAction.invoke();
                    trafficDialog.dismiss();
                    return;
                }
            default:
                {
                    TrafficDayDialogFragment trafficDialog = this.trafficDialog;
                    boolean useUp = trafficDialog.useUpMode;
                    JSONObject jSONObject = new JSONObject();
                    // Carries useUpMode as read at click time, so cancel reports can be split by
                    // mode.
                    jSONObject.put("is_use_up", useUp);
                    StatFacade.reportEvent("traffic_dialog_cancel", jSONObject);
                    trafficDialog.dismiss();
                    return;
                }
        }
    }
}
