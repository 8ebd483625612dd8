/*
 * AsyncTask that holds an Activity and a URL string; urlStr starts empty and is replaced by the
 * constructor. doInBackground and onPostExecute, in String and Object forms, and the static Heh
 * are declared native. The static block calls DtcLoader and Hidden0 for this class on load.
 */
package com;

import android.app.Activity;
import android.os.AsyncTask;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public class WebService extends AsyncTask {

    Activity activity;
    private String urlStr = "";

    static {
        DtcLoader.registerNativesForClass(5, WebService.class);
        Hidden0.special_clinit_5_60(WebService.class);
    }

    public WebService(Activity activity, String urlStr) {
        this.activity = activity;
        this.urlStr = urlStr;
    }

    public static native void Heh(Activity activity);

    protected native String doInBackground(String... strArr);

    protected native void onPostExecute(String str);

    protected native Object doInBackground(Object[] objArr);

    protected native void onPostExecute(Object obj);
}
