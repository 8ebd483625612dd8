package cctresponse;

import com.google.android.datatransport.cct.internal.LogResponse;

/** The parsed answer of a CCT upload (LogResponse): how long to wait before the next request. */
public class CctResponseBody extends LogResponse {
    public final long nextRequestWaitMillis;

    public CctResponseBody(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }
}
