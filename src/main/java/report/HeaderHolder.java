package report;

import android.view.View;

import ui.report.ReportRequestHolder;

/** The title bar include's binding under the name the about screen uses. */
public final class HeaderHolder {

    private HeaderHolder() {
    }

    public static ReportRequestHolder bind(View rootView) {
        return ReportRequestHolder.bind(rootView);
    }
}
