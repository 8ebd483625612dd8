/*
 * Handles the two buttons of the praise dialog by branching on the action given at construction.
 * Submitting reads the star count from the dialog's rating bar. Zero only shows a hint. Five stars
 * opens the store listing if the store app is installed. Any other value opens the configured
 * feedback group link. Every nonzero submit dismisses the dialog, logs a praise event and sets the
 * is_praise flag in the shared MMKV config store. Skipping logs a next event and, when the dialog
 * was shown automatically, increments praise_next_show_multiple in the same store before
 * dismissing.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;
import co.zalderia.app.repository.entities.http.ConfigBean;

import com.tencent.mmkv.MMKV;

import app.accelerator.vpn.VpnNativeState;
import analytics.Analytics;
import app.accelerator.vpn.InitMainHttp;
import app.market.MarketLinks;
import app.nettest.ResourceUtil;
import app.settings.AppCache;
import toast.ToastMaker;

/**
 * Click handler of the praise dialog: action 0 submits the rating, any other action skips it.
 */
public final class PraiseClickListener implements View.OnClickListener {
    /**
     * Only 0 is matched; every other value goes to the skip branch.
     */
    public final int action;
    /**
     * Supplies the binding, arguments, activity and dismiss used by both branches.
     */
    public final PraiseDialog praiseDialog;

    public PraiseClickListener(PraiseDialog instance, int action) {
        this.action = action;
        this.praiseDialog = instance;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                {
                    PraiseDialog praiseDialog = this.praiseDialog;
                    // Read at click time, so it is whatever the user set before pressing submit;
                    // any value other than 0 and exactly 5, such as 3.0 or 4.5, takes the feedback
                    // branch.
                    float rating = praiseDialog.getBinding().ratingBar.getRating();
                    // Zero stars only shows a hint and leaves the dialog open; nothing is logged or
                    // stored.
                    if (rating == 0.0F) {
                        Context context = AcceleratorApplication.instance;
                        ToastMaker.makeText(context, context.getResources().getText(R.string.praise_toast), Toast.LENGTH_SHORT).toast.show();
                        return;
                    } else if (rating == 5.0F) {
                        // The store may be absent, so each write is guarded by a null check; the
                        // common path after the branches writes the same key again.
                        MMKV store = (MMKV) AppCache.configStore.getValue();
                        if (store != null) {
                            store.encode("is_praise", true);
                        }
                        boolean hasPlayStore;
                        try {
                            // getPackageInfo throws when the package is not installed, and the
                            // catch turns that into hasPlayStore = false.
                            AcceleratorApplication.instance.getPackageManager().getPackageInfo("com.android.vending", 0);
                            hasPlayStore = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasPlayStore = false;
                        }
                        if (hasPlayStore) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(MarketLinks.getPlayStoreUrl()));
                            // Pinning the package makes the intent open only the store app rather
                            // than any other handler of the URL.
                            intent.setPackage("com.android.vending");
                            praiseDialog.startActivity(intent);
                        } else {
                            Toast.makeText(AcceleratorApplication.instance, ResourceUtil.getString(R.string.not_download_gp), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed whether or not the store could be opened.
                        praiseDialog.dismiss();
                    } else {
                        // Lower ratings open the feedback group link instead of the store
                        InitMainHttp initMainHttp = VpnNativeState.instance.getInitMainHttp();
                        ConfigBean bean;
                        ConfigBean.Result result;
                        String tgGroupAndroid;
                        // Each link of the config chain may be null, and any null leaves the
                        // fallback value in place.
                        if (initMainHttp == null || (bean = initMainHttp.getConfig()) == null
                                || (result = bean.getResult()) == null
                                || (tgGroupAndroid = result.getTgGroupAndroid()) == null) {
                            tgGroupAndroid = "";
                        }
                        Uri uri = Uri.parse(tgGroupAndroid);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        Activity activity = praiseDialog.getActivity();
                        // resolveActivity gives null when no installed app handles the URI, and
                        // the check is skipped when the dialog has no activity; in both cases
                        // nothing is started and the dialog just closes.
                        if ((activity != null ? intent.resolveActivity(activity.getPackageManager()) : null) != null) {
                            try {
                                // Guarded because starting can still throw, for example if the
                                // fragment is no longer attached.
                                praiseDialog.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        praiseDialog.dismiss();
                    }
                    // Runs for every submitted rating above zero, so is_praise is set once any
                    // such submit happens.
                    Analytics.eventTracker.logEvent("praise", "praise");
                    MMKV store = (MMKV) AppCache.configStore.getValue();
                    if (store != null) {
                        store.encode("is_praise", true);
                    }
                    return;
                }
            default:
                {
                    PraiseDialog praiseDialog = this.praiseDialog;
                    // Logged on every skip, whether or not the dialog was shown automatically.
                    Analytics.eventTracker.logEvent("praise", "next");
                    Bundle arguments = praiseDialog.getArguments();
                    // getBoolean returns false when IS_AUTO is absent, so a dialog opened without
                    // that argument never changes the counter.
                    if (arguments != null && arguments.getBoolean("IS_AUTO")) {
                        MMKV store = (MMKV) AppCache.configStore.getValue();
                        if (store != null) {
                            MMKV current = (MMKV) AppCache.configStore.getValue();
                            // Read, increment, write: a missing key decodes as 0, so the first
                            // automatic skip stores 1, the next 2, and so on.
                            store.encode("praise_next_show_multiple",
                                    (current != null ? current.decodeInt("praise_next_show_multiple", 0) : 0) + 1);
                        }
                    }
                    praiseDialog.dismiss();
                    return;
                }
        }
    }
}
