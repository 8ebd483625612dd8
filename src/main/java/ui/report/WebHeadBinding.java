/*
 * One binding type serves three layouts. Each public constructor fills the fields of its own
 * layout and passes null for the other two through the private constructor, so which fields are
 * non-null depends on the constructor used. bind covers only the title bar case: it finds four
 * children by id and throws a NullPointerException naming the first missing one. Callers must read
 * only the fields of the layout they built.
 */
package ui.report;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import co.zalderia.app.R;

/**
 * One view binding class for three layouts, told apart by the constructor used: a server row
 * (item_switch_country), the common dialog (dialog_common) and the web page's title bar
 * (include_head). The fields of the other layouts stay null.
 */
public final class WebHeadBinding {

    public final View rootView;

    // item_switch_country
    public final ImageView ivCountry;
    public final ImageView ivSelect;
    public final LinearLayout llAction;
    public final TextView tvName;
    public final TextView tvSpeed;

    // dialog_common
    public final LinearLayout llContainer;
    public final TextView content;
    public final ImageView privacyReject;
    public final TextView title;
    public final TextView trafficMore;

    // include_head
    public final ImageView ivBack;
    /**
     * This is the child found by ll_head_view_layout, not the head's root view.
     */
    public final RelativeLayout llHeadViewLayout;
    public final TextView tvTitle;
    public final View vRootHeadDivider;

    /**
     * Row constructor: the nine dialog and head fields become null.
     */
    public WebHeadBinding(RelativeLayout rootView, ImageView ivCountry, ImageView ivSelect,
            LinearLayout llAction, TextView tvName, TextView tvSpeed) {
        this(rootView, ivCountry, ivSelect, llAction, tvName, tvSpeed,
                null, null, null, null, null, null, null, null, null);
    }

    /**
     * Dialog constructor: the row and head fields become null, and llContainer through trafficMore
     * are set.
     */
    public WebHeadBinding(FrameLayout rootView, LinearLayout llContainer, TextView content,
            ImageView privacyReject, TextView title, TextView trafficMore) {
        this(rootView, null, null, null, null, null,
                llContainer, content, privacyReject, title, trafficMore, null, null, null, null);
    }

    /** The head layout's root is passed twice: once as the root and once as its own slot. */
    public WebHeadBinding(LinearLayout rootView, ImageView ivBack, RelativeLayout llHeadViewLayout,
            LinearLayout headRoot, TextView tvTitle, View vRootHeadDivider) {
        // Head constructor: only the root and the four head fields are set; the row and dialog
        // fields become null.
        this(rootView, null, null, null, null, null,
                null, null, null, null, null, ivBack, llHeadViewLayout, tvTitle, vRootHeadDivider);
    }

    /**
     * Takes the root as a plain View so all three public constructors can share it; getRoot
     * returns it as that View type.
     */
    private WebHeadBinding(View rootView, ImageView ivCountry, ImageView ivSelect,
            LinearLayout llAction, TextView tvName, TextView tvSpeed, LinearLayout llContainer,
            TextView content, ImageView privacyReject, TextView title, TextView trafficMore,
            ImageView ivBack, RelativeLayout llHeadViewLayout, TextView tvTitle,
            View vRootHeadDivider) {
        this.rootView = rootView;
        this.ivCountry = ivCountry;
        this.ivSelect = ivSelect;
        this.llAction = llAction;
        this.tvName = tvName;
        this.tvSpeed = tvSpeed;
        this.llContainer = llContainer;
        this.content = content;
        this.privacyReject = privacyReject;
        this.title = title;
        this.trafficMore = trafficMore;
        this.ivBack = ivBack;
        this.llHeadViewLayout = llHeadViewLayout;
        this.tvTitle = tvTitle;
        this.vRootHeadDivider = vRootHeadDivider;
    }

    public View getRoot() {
        return rootView;
    }

    /** Binds a title bar include (include_head): throws when a view is missing. */
    public static WebHeadBinding bind(View rootView) {
        // id is updated before each lookup, so after a null result it names the missing view. If
        // tv_title is missing, iv_back and ll_head_view_layout were found and the message names
        // tv_title.
        int id = R.id.iv_back;
        ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
        if (ivBack != null) {
            id = R.id.ll_head_view_layout;
            RelativeLayout llHeadViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (llHeadViewLayout != null) {
                id = R.id.tv_title;
                TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                if (tvTitle != null) {
                    id = R.id.v_root_head_divider;
                    View divider = ViewBindings.findChildViewById(rootView, id);
                    if (divider != null) {
                        // The include's root is cast to LinearLayout; another root class throws
                        // ClassCastException, but only after all four views were found.
                        LinearLayout headRoot = (LinearLayout) rootView;
                        return new WebHeadBinding(headRoot, ivBack, llHeadViewLayout, headRoot,
                                tvTitle, divider);
                    }
                }
            }
        }
        // Reached only on a null lookup; getResourceName turns the int id into its name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
