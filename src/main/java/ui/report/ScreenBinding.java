package ui.report;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of activity_about. The about screen reads the rows by their place: leftFrame the
 * terms, bottomFrame the privacy policy, topFrame contact, rightFrame the version check,
 * middleFrame the log upload; actionText is the version name, versionText and updateButton the
 * version check's text and its "update" badge.
 */
public final class ScreenBinding {

    public final RelativeLayout root;
    public final ReportRequestHolder header;
    public final FrameLayout topFrame;
    public final FrameLayout flLogUpdate;
    public final FrameLayout middleFrame;
    public final FrameLayout bottomFrame;
    public final FrameLayout leftFrame;
    public final FrameLayout rightFrame;
    public final ImageView ivAppName;
    public final ImageView ivIcon;
    public final ProgressBar lpiUploadLog;
    public final RelativeLayout updateButton;
    public final TextView tvForForReference;
    public final TextView tvUploadProgress;
    public final TextView tvVersionCode;
    public final TextView actionText;
    public final TextView versionText;

    public ScreenBinding(RelativeLayout root, ReportRequestHolder header, FrameLayout flContactUs,
            FrameLayout flLogUpdate, FrameLayout flLogUploadAction, FrameLayout flPrivacy,
            FrameLayout flServiceTerms, FrameLayout flVersionUpdate, ImageView ivAppName,
            ImageView ivIcon, ProgressBar lpiUploadLog, RelativeLayout rlLogVersionUpdate,
            TextView tvForForReference, TextView tvUploadProgress, TextView tvVersionCode,
            TextView tvVersionName, TextView tvVersionUpdate) {
        this.root = root;
        this.header = header;
        this.topFrame = flContactUs;
        this.flLogUpdate = flLogUpdate;
        this.middleFrame = flLogUploadAction;
        this.bottomFrame = flPrivacy;
        this.leftFrame = flServiceTerms;
        this.rightFrame = flVersionUpdate;
        this.ivAppName = ivAppName;
        this.ivIcon = ivIcon;
        this.lpiUploadLog = lpiUploadLog;
        this.updateButton = rlLogVersionUpdate;
        this.tvForForReference = tvForForReference;
        this.tvUploadProgress = tvUploadProgress;
        this.tvVersionCode = tvVersionCode;
        this.actionText = tvVersionName;
        this.versionText = tvVersionUpdate;
    }
}
