/*
 * Holds the account screen's views in public final fields, so callers reach them without lookups.
 * The only way in is the constructor, which stores each argument as given, with no null check and
 * no view search. Whatever builds it must find the views itself.
 */
package ui.report;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of activity_account_info, the account screen. */
public final class AccountInfoBinding {

    public final ConstraintLayout root;
    public final ImageView accountHead;
    public final ImageView backBtn;
    public final RelativeLayout titleBar;
    public final TextView changePasswordBtn;
    public final ImageView copyBtn;
    public final TextView accountId;
    public final TextView logoutBtn;
    public final TextView remaining;
    public final TextView switchAccountBtn;
    public final TextView username;
    public final TextView title;
    public final View grayLine;

    /**
     * Arguments come in the same order as the fields. Adjacent ImageView or TextView parameters
     * can be swapped without a compile error, so callers must keep that order exactly.
     */
    public AccountInfoBinding(ConstraintLayout root, ImageView accountHead, ImageView backBtn,
            RelativeLayout titleBar, TextView changePasswordBtn, ImageView copyBtn,
            TextView accountId, TextView logoutBtn, TextView remaining, TextView switchAccountBtn,
            TextView username, TextView title, View grayLine) {
        this.root = root;
        this.accountHead = accountHead;
        this.backBtn = backBtn;
        this.titleBar = titleBar;
        this.changePasswordBtn = changePasswordBtn;
        this.copyBtn = copyBtn;
        this.accountId = accountId;
        this.logoutBtn = logoutBtn;
        this.remaining = remaining;
        this.switchAccountBtn = switchAccountBtn;
        this.username = username;
        this.title = title;
        this.grayLine = grayLine;
    }
}
