// Stand-in for Firebase datatransport's LogResponse (Firebase can't be had here): reads the JSON
// answer of a CCT upload into its value class (cctresponse.CctResponseBody), as the library copy
// app.accelerator.vpn.CallbackAdapter asks.
package com.google.android.datatransport.cct.internal;

import cctresponse.CctResponseBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.Reader;

public abstract class LogResponse {
    public static LogResponse fromJson(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[1024];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        JSONObject json = JSON.parseObject(text.toString());
        Long wait = json == null ? null : json.getLong("nextRequestWaitMillis");
        return new CctResponseBody(wait == null ? 0L : wait);
    }
}
