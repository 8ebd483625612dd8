/*
 * Handles clicks from many views on the main screen with a single listener class: each instance
 * stores an integer action code fixed at construction, and onClick switches on it to call into the
 * MainActivity it holds. The codes cover side-menu navigation, toggling the connection, proxy and
 * traffic visibility flags, sharing, the praise dialog, login or account screens, opening the
 * drawer, and a default branch that animates the home notification away. Each branch checks the
 * activity is non-null first and then returns, so exactly one branch runs per click.
 */
package app.accelerator.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.drawerlayout.widget.DrawerLayout;

import co.zalderia.app.R;
import co.zalderia.app.about.AboutActivity;
import co.zalderia.app.language.LanguageSetActivity;
import co.zalderia.app.login.AccountInfoActivity;
import co.zalderia.app.login.LoginCompoundActivity;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.proxyapp.ProxyAppActivity;

import java.util.Objects;

import analytics.Analytics;
import anim.ViewAnimatorListener;
import app.channel.Config;
import app.dialog.PraiseDialog;
import app.nettest.ResourceUtil;
import kotlin.jvm.internal.Intrinsics;
import ui.report.MainBinding;

public final class MainMenuClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Codes 0 to 16 have their own cases, and any other value falls
     * to the default notification-hide animation.
     */
    public final int action;
    /**
     * Every branch calls into this activity. It is a strong reference, so the listener must not
     * outlive the activity's views.
     */
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainBinding mainBinding = null;
        switch (this.action) {
            case 0: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.closeSideMenu();
                // Codes 0 and 13 are a pair that call setTrafficVisible with true and false, and
                // only this one closes the side menu first.
                this$0.setTrafficVisible(true);
                return;
            }
            case 1: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Codes 1 and 10 run the same toggleConnect call, so two views can share the
                // behaviour with different codes.
                this$0.toggleConnect();
                return;
            }
            case 2: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Side-menu entries log a "side" event and call closeSideMenu before opening their
                // target.
                Analytics.INSTANCE.logEvent("side", "mode");
                this$0.closeSideMenu();
                this$0.startActivity(new Intent(this$0, ProxyAppActivity.class));
                return;
            }
            case 3: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Analytics.INSTANCE.logEvent("side", "set");
                this$0.closeSideMenu();
                this$0.startActivity(new Intent(this$0, LanguageSetActivity.class));
                return;
            }
            case 4: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Codes 4 and 12 are a pair that call setProxyEnabled with true and false. Here
                // the flag is set before the menu closes.
                this$0.setProxyEnabled(true);
                this$0.closeSideMenu();
                return;
            }
            case 5: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Analytics.INSTANCE.logEvent("side", "eva");
                this$0.closeSideMenu();
                Bundle bundle = new Bundle();
                // IS_AUTO is false for this menu-triggered opening; the dialog reads it from its
                // arguments bundle.
                bundle.putBoolean("IS_AUTO", false);
                PraiseDialog praiseDialog = new PraiseDialog();
                praiseDialog.setArguments(bundle);
                praiseDialog.show(this$0.getSupportFragmentManager(), "PraiseDialog");
                return;
            }
            case 6: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Analytics.INSTANCE.logEvent("side", "share");
                this$0.closeSideMenu();
                // Throws NullPointerException if the view model is null, before any share intent
                // is built.
                Objects.requireNonNull(this$0.getViewModel());
                String shareUrl = Config.getInstance().baseConfig.getShare();
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                // The shared text is the localized share string followed directly by the URL, with
                // no separator added.
                shareIntent.putExtra("android.intent.extra.TEXT", ResourceUtil.getString(R.string.menu_share_text) + shareUrl);
                shareIntent.putExtra("android.intent.extra.TITLE", ResourceUtil.getString(R.string.menu_share_text));
                shareIntent.setData(Uri.parse(shareUrl));
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("text/*");
                // A null title gives the system's default chooser header.
                this$0.startActivity(Intent.createChooser(shareIntent, null));
                return;
            }
            case 7: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Analytics.INSTANCE.logEvent("side", "about");
                this$0.closeSideMenu();
                this$0.startActivity(new Intent(this$0, AboutActivity.class));
                return;
            }
            case 8: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                LoginCompoundActivity.PageType type = LoginCompoundActivity.PageType.LOGIN;
                Intrinsics.checkNotNullParameter(type, "type");
                Intent intent = new Intent(this$0, LoginCompoundActivity.class);
                // The page type is passed as its enum ordinal, so the receiving screen must map
                // the int back using the same enum order.
                intent.putExtra("intent_page_type", type.ordinal());
                // Login and account info both use request code 10001, so their results cannot be
                // told apart by code. Here the activity is started before closeSideMenu, the reverse
                // of the other menu entries.
                this$0.startActivityForResult(intent, 10001);
                this$0.closeSideMenu();
                return;
            }
            case 9: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.startActivityForResult(new Intent(this$0, AccountInfoActivity.class), 10001);
                this$0.closeSideMenu();
                return;
            }
            case 10: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.toggleConnect();
                return;
            }
            case 11: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Analytics.INSTANCE.logEvent("home", "sidebar");
                // If mBinding is null, mainBinding stays null and the next line throws when the
                // field is read.
                MainBinding currentBinding = this$0.mBinding;
                if (currentBinding != null) {
                    mainBinding = currentBinding;
                }
                DrawerLayout drawerLayout = mainBinding.drawerLayout;
                // Opens the drawer from the start edge, which is left or right depending on layout
                // direction, with animation.
                drawerLayout.openDrawer(Gravity.START, true);
                return;
            }
            case 12: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.setProxyEnabled(false);
                return;
            }
            case 13: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.setTrafficVisible(false);
                return;
            }
            case 14: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.setSwitchChecked(true);
                return;
            }
            case 15: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The literal "drive" is passed as the exchange source. Code 16 passes "ticket" to
                // checkTicket in the same way.
                this$0.showExchange("drive");
                return;
            }
            case 16: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.checkTicket("ticket");
                return;
            }
            default: {
                MainActivity this$0 = this.activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                MainBinding currentBinding = this$0.mBinding;
                if (currentBinding != null) {
                    mainBinding = currentBinding;
                }
                View notificationLayout = mainBinding.clHomeNotificationLayout;
                Intrinsics.checkNotNullExpressionValue(notificationLayout, "mBinding.clHomeNotificationLayout");
                // The notification shrinks to 70% size and fades to zero alpha over 200 ms,
                // starting slowly and speeding up. ViewAnimatorListener receives the view so it
                // can act on it when the animation ends.
                notificationLayout.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.0f).setInterpolator(new AccelerateInterpolator()).setListener(new ViewAnimatorListener(notificationLayout)).setDuration(200L).start();
                return;
            }
        }
    }
}
