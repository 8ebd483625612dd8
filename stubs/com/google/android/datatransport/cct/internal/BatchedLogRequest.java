// Stand-in for Firebase datatransport's BatchedLogRequest (Firebase can't be had here): the body of
// a CCT upload in the library copy app.accelerator.vpn.CallbackAdapter; its log requests.
package com.google.android.datatransport.cct.internal;

import java.util.List;

public class BatchedLogRequest {
    public final List<Object> logRequests;

    public BatchedLogRequest(List<Object> logRequests) {
        this.logRequests = logRequests;
    }
}
