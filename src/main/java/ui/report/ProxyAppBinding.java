/*
 * Binds the per-app proxy screen: inflate creates the layout with no parent, and bind looks up
 * each required child by id, throwing a NullPointerException that names the first missing one. The
 * actionbar include is bound through WebHeadBinding.bind. A missing view inside the title bar
 * therefore throws from there, before the rest of this screen is searched.
 */
package ui.report;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import co.zalderia.app.R;
import co.zalderia.app.customview.CustomSwitchView;

/** View binding of activity_proxy_app, the per-app proxy screen. appList is recyclerView. */
public final class ProxyAppBinding {

    public final LinearLayout root;
    public final WebHeadBinding actionbar;
    public final CustomSwitchView csvSelect;
    public final EditText etSearch;
    public final RelativeLayout contentLayout;
    public final RecyclerView recyclerView;
    /**
     * The same object as recyclerView, set in the constructor; either name reaches the one list.
     */
    public final RecyclerView appList;

    private ProxyAppBinding(LinearLayout root, WebHeadBinding actionbar, CustomSwitchView csvSelect,
            EditText etSearch, RelativeLayout contentLayout, RecyclerView recyclerView) {
        this.root = root;
        this.actionbar = actionbar;
        this.csvSelect = csvSelect;
        this.etSearch = etSearch;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.appList = recyclerView;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ProxyAppBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_proxy_app, null, false));
    }

    public static ProxyAppBinding bind(View rootView) {
        int id = R.id.actionbar;
        // The include is found as a plain View and handed to WebHeadBinding.bind, which casts it
        // to LinearLayout; an include with a different root throws ClassCastException.
        View actionbar = ViewBindings.findChildViewById(rootView, id);
        if (actionbar != null) {
            WebHeadBinding head = WebHeadBinding.bind(actionbar);
            id = R.id.csv_select;
            CustomSwitchView csvSelect = ViewBindings.findChildViewById(rootView, id);
            if (csvSelect != null) {
                id = R.id.et_search;
                EditText etSearch = ViewBindings.findChildViewById(rootView, id);
                if (etSearch != null) {
                    id = R.id.content_layout;
                    RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                    if (contentLayout != null) {
                        id = R.id.recycler_view;
                        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                        if (recyclerView != null) {
                            // The root is cast to LinearLayout; a different root class would throw
                            // ClassCastException here.
                            return new ProxyAppBinding((LinearLayout) rootView, head, csvSelect,
                                    etSearch, contentLayout, recyclerView);
                        }
                    }
                }
            }
        }
        // id holds the last id tried, which is the one whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
