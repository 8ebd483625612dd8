// Stand-in for Firebase Crashlytics' CrashlyticsReportWithSessionId (Firebase can't be had here):
// a written crash report of a session and its file, as the library copy
// app.accelerator.vpn.CallbackAdapter reads it.
package com.google.firebase.crashlytics.internal.common;

import java.io.File;

public class CrashlyticsReportWithSessionId {
    private final String sessionId;
    private final File reportFile;

    public CrashlyticsReportWithSessionId(String sessionId, File reportFile) {
        this.sessionId = sessionId;
        this.reportFile = reportFile;
    }

    public String getSessionId() {
        return sessionId;
    }

    public File getReportFile() {
        return reportFile;
    }
}
