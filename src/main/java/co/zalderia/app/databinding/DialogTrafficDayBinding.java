/*
 * Binds the daily traffic dialog layout's five required children to final fields. inflate inflates
 * the layout without a parent and passes the root to bind. bind looks up each id in a fixed order
 * and returns a binding only when all are found; otherwise it throws, naming the first id it could
 * not find. getRoot gives the FrameLayout that the caller puts into its dialog.
 */
package co.zalderia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import co.zalderia.app.R;

/** View binding of dialog_traffic_day, the daily traffic dialog. */
public final class DialogTrafficDayBinding {

    private final FrameLayout rootView;
    public final LinearLayout llContainer;
    public final TextView tvTitle;
    public final ImageView tvPrivacyReject;
    public final TextView tvContent;
    public final TextView tvTrafficMore;

    private DialogTrafficDayBinding(FrameLayout rootView, LinearLayout llContainer, TextView tvTitle,
            ImageView tvPrivacyReject, TextView tvContent, TextView tvTrafficMore) {
        this.rootView = rootView;
        this.llContainer = llContainer;
        this.tvTitle = tvTitle;
        this.tvPrivacyReject = tvPrivacyReject;
        this.tvContent = tvContent;
        this.tvTrafficMore = tvTrafficMore;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DialogTrafficDayBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout params are not resolved
        // against any container, and the caller must attach the root itself.
        return bind(inflater.inflate(R.layout.dialog_traffic_day, null, false));
    }

    public static DialogTrafficDayBinding bind(View rootView) {
        // id always holds the id being looked up, so after a failed lookup it is the missing one.
        // For example, if tv_title is found but tv_privacy_reject is not, the thrown message names
        // tv_privacy_reject.
        int id = R.id.ll_container;
        LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
        if (llContainer != null) {
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle != null) {
                id = R.id.tv_privacy_reject;
                ImageView tvPrivacyReject = ViewBindings.findChildViewById(rootView, id);
                if (tvPrivacyReject != null) {
                    id = R.id.tv_content;
                    TextView tvContent = ViewBindings.findChildViewById(rootView, id);
                    if (tvContent != null) {
                        id = R.id.tv_traffic_more;
                        TextView tvTrafficMore = ViewBindings.findChildViewById(rootView, id);
                        if (tvTrafficMore != null) {
                            // The cast requires the layout's root to be a FrameLayout; any other
                            // root throws ClassCastException.
                            return new DialogTrafficDayBinding((FrameLayout) rootView, llContainer,
                                    tvTitle, tvPrivacyReject, tvContent, tvTrafficMore);
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:id/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
