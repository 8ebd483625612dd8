package app.report;

import com.alibaba.fastjson.JSONObject;

import component.Lifecycle;

/**
 * 处理stat事件的接口
 * **/
public interface StatReporter extends Lifecycle {
    void recordKeyValue(String k, String v);

    void recordJsonValue(String signInEvent, JSONObject jSONObject);

    void recordEvent(String k, JSONObject empty, boolean b);

    /**
     * AbstractStatistics blocks here until queued reports are flushed.
     */
    void handleReportOnCrash();

}
