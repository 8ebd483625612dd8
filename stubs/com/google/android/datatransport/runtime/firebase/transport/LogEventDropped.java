// Stand-in for Firebase datatransport's LogEventDropped (Firebase can't be had here): the reason
// a dropped event is logged with, as the library copy in app.proxyapp.AppSelectionTask names it.
package com.google.android.datatransport.runtime.firebase.transport;

public final class LogEventDropped {
    public enum Reason {
        INVALID_PAYLOD,
    }
}
