/*
 * Holds the views of one inflated layout in final fields, so callers read, for example, tvName or
 * etSearch straight off the binding. Each public constructor passes its kind number, its root and
 * its three views to the private constructor and null for every other field. Callers must check
 * kind before reading a field, because a field from another layout is null.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zalderia.app.customview.CustomSwitchView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * One view binding class for four layouts; {@link #kind} tells which, and the fields of the other
 * layouts stay null: 0 fragment_webview, 1 activity_start_app, 2 language_set_item,
 * 3 item_proxy_app_list.
 */
public final class ItemBinding {

    public final int kind;
    /**
     * Typed as View because the roots differ: FrameLayout for kind 0, LinearLayout for kinds 1 and
     * 2, RelativeLayout for kind 3.
     */
    public final View root;

    // 0 fragment_webview
    public final BridgeWebView fragmentWebview;
    public final ImageView ivFragmentWebviewClose;
    public final TextView tvFragmentWebviewDebug;

    // 1 activity_start_app (actionBar: the title bar include's ReportRequestHolder)
    public final Object actionBar;
    public final EditText etSearch;
    public final RecyclerView recyclerView;

    // 2 language_set_item
    public final FrameLayout flLanguage;
    public final ImageView ivLanguageSelect;
    public final TextView tvLanguage;

    // 3 item_proxy_app_list
    public final CustomSwitchView csvSelect;
    public final ImageView ivIcon;
    public final TextView tvName;

    /**
     * A FrameLayout root with a BridgeWebView, an ImageView and a TextView gives kind 0.
     */
    public ItemBinding(FrameLayout root, BridgeWebView fragmentWebview,
            ImageView ivFragmentWebviewClose, TextView tvFragmentWebviewDebug) {
        this(0, root, fragmentWebview, ivFragmentWebviewClose, tvFragmentWebviewDebug,
                null, null, null, null, null, null, null, null, null);
    }

    /**
     * Kinds 1 and 2 both take a LinearLayout root; Java picks between them by the other parameter
     * types, EditText and RecyclerView here against ImageView and TextView for kind 2.
     */
    public ItemBinding(LinearLayout root, Object actionBar, EditText etSearch,
            RecyclerView recyclerView) {
        this(1, root, null, null, null, actionBar, etSearch, recyclerView,
                null, null, null, null, null, null);
    }

    public ItemBinding(LinearLayout root, FrameLayout flLanguage, ImageView ivLanguageSelect,
            TextView tvLanguage) {
        this(2, root, null, null, null, null, null, null,
                flLanguage, ivLanguageSelect, tvLanguage, null, null, null);
    }

    public ItemBinding(RelativeLayout root, CustomSwitchView csvSelect, ImageView ivIcon,
            TextView tvName) {
        this(3, root, null, null, null, null, null, null, null, null, null, csvSelect, ivIcon, tvName);
    }

    /**
     * Arguments follow the field order, three views per layout; a shift in any null run would put
     * a view in the wrong layout's field.
     */
    private ItemBinding(int kind, View root, BridgeWebView fragmentWebview,
            ImageView ivFragmentWebviewClose, TextView tvFragmentWebviewDebug, Object actionBar,
            EditText etSearch, RecyclerView recyclerView, FrameLayout flLanguage,
            ImageView ivLanguageSelect, TextView tvLanguage, CustomSwitchView csvSelect,
            ImageView ivIcon, TextView tvName) {
        // The kind passed here is the only record of which fields are set.
        this.kind = kind;
        this.root = root;
        this.fragmentWebview = fragmentWebview;
        this.ivFragmentWebviewClose = ivFragmentWebviewClose;
        this.tvFragmentWebviewDebug = tvFragmentWebviewDebug;
        this.actionBar = actionBar;
        this.etSearch = etSearch;
        this.recyclerView = recyclerView;
        this.flLanguage = flLanguage;
        this.ivLanguageSelect = ivLanguageSelect;
        this.tvLanguage = tvLanguage;
        this.csvSelect = csvSelect;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
    }
}
