package ui.report;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import co.zalderia.app.R;

/**
 * A view binding of three slots that several layouts share: the root ({@link #first}) and two
 * views or nested bindings. {@link #bind} binds the title bar include (include_head): second is
 * its back button, third its title.
 */
public final class ReportRequestHolder {

    public final View first;
    public final Object second;
    public final View third;

    public ReportRequestHolder(View root, Object second, View third) {
        this.first = root;
        this.second = second;
        this.third = third;
    }

    public View getRoot() {
        return first;
    }

    /** Binds a title bar include: throws, as a generated binding does, when a view is missing. */
    public static ReportRequestHolder bind(View rootView) {
        int id = R.id.iv_back;
        ImageView back = ViewBindings.findChildViewById(rootView, id);
        if (back != null) {
            id = R.id.tv_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                return new ReportRequestHolder(rootView, back, title);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
