/*
 * Binds the server list screen: inflate creates the tree with no parent, and bind finds each child
 * by id in a fixed order, then hands them to a private constructor. The title bar include is bound
 * through ReportRequestHolder.bind, whose second slot is the back button and whose third is the
 * title. Any missing view ends in a NullPointerException naming its id, so a returned binding has
 * every field non-null.
 */
package ui.report;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import co.zalderia.app.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding of activity_switch_country, the server list: title bar, search field with its
 * clear button, the route-all toggle and the list of servers.
 */
public final class SwitchCountryBinding {

    private final LinearLayout rootView;
    public final ReportRequestHolder actionbarLayout;
    public final EditText etSearch;
    public final TextView tvSearchClear;
    public final SwitchMaterial toggleSwitch;
    public final TextView tvGlobalOff;
    public final TextView tvGlobalOn;
    public final RecyclerView recyclerView;

    /**
     * Private, so instances come only from bind, which checks each view first.
     */
    private SwitchCountryBinding(LinearLayout rootView, ReportRequestHolder actionbarLayout,
            EditText etSearch, TextView tvSearchClear, SwitchMaterial toggleSwitch,
            TextView tvGlobalOff, TextView tvGlobalOn, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.actionbarLayout = actionbarLayout;
        this.etSearch = etSearch;
        this.tvSearchClear = tvSearchClear;
        this.toggleSwitch = toggleSwitch;
        this.tvGlobalOff = tvGlobalOff;
        this.tvGlobalOn = tvGlobalOn;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SwitchCountryBinding inflate(LayoutInflater inflater) {
        // A null parent leaves the root unattached; the caller adds getRoot() where it belongs.
        return bind(inflater.inflate(R.layout.activity_switch_country, null, false));
    }

    public static SwitchCountryBinding bind(View rootView) {
        // id is overwritten before each lookup, so when one fails it still holds the failing id
        // for the message below. For example, if tv_global_on is missing, the message names
        // tv_global_on and the recycler view is never searched.
        int id = R.id.actionbar_layout;
        View actionbar = ViewBindings.findChildViewById(rootView, id);
        if (actionbar != null) {
            // A missing back button or title inside the include throws from
            // ReportRequestHolder.bind with that inner id, before et_search is searched.
            ReportRequestHolder actionbarLayout = ReportRequestHolder.bind(actionbar);
            id = R.id.et_search;
            EditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch != null) {
                id = R.id.tv_search_clear;
                TextView tvSearchClear = ViewBindings.findChildViewById(rootView, id);
                if (tvSearchClear != null) {
                    id = R.id.toggle_switch;
                    SwitchMaterial toggleSwitch = ViewBindings.findChildViewById(rootView, id);
                    if (toggleSwitch != null) {
                        id = R.id.tv_global_off;
                        TextView tvGlobalOff = ViewBindings.findChildViewById(rootView, id);
                        if (tvGlobalOff != null) {
                            id = R.id.tv_global_on;
                            TextView tvGlobalOn = ViewBindings.findChildViewById(rootView, id);
                            if (tvGlobalOn != null) {
                                id = R.id.recycler_view;
                                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                if (recyclerView != null) {
                                    // The root cast assumes activity_switch_country has a
                                    // LinearLayout root; otherwise ClassCastException is thrown
                                    // here.
                                    return new SwitchCountryBinding((LinearLayout) rootView,
                                            actionbarLayout, etSearch, tvSearchClear, toggleSwitch,
                                            tvGlobalOff, tvGlobalOn, recyclerView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
