package cct;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;

import encoder.TransportEncoder;

import java.net.URL;

/**
 * The CCT log backend of Firebase datatransport, as far as the library copy in
 * app.accelerator.vpn.CallbackAdapter (kind 4) uses it: its read timeout and encoder, and one
 * request and response of its upload.
 */
public class CctBackend {
    public final int readTimeout;
    public final TransportEncoder encoder;

    public CctBackend(int readTimeout, TransportEncoder encoder) {
        this.readTimeout = readTimeout;
        this.encoder = encoder;
    }

    public static class CctRequest {
        public final URL url;
        public final BatchedLogRequest body;
        public final String apiKey;

        public CctRequest(URL url, BatchedLogRequest body, String apiKey) {
            this.url = url;
            this.body = body;
            this.apiKey = apiKey;
        }
    }

    public static class CctResponse {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public CctResponse(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }
}
