package callback;

import co.zalderia.app.net.HttpResultCallback;

import logging.Logger2;

/**
 * The result of one API request (HttpTask.reportResponse hands it on): the mapped result, the URL
 * answered and the body text (or the error text).
 */
public abstract class ResultCallback implements HttpResultCallback {
    public static final Logger2 LOG = Logger2.getLogger(ResultCallback.class.getName());

    public final int kind;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    public abstract void onResult(HttpDownloaderResult result, String url, String msg);
}
