/*
 * Contract for statistics sinks on top of Lifecycle: key/value, JSON and flagged event records,
 * plus crash flushing. The default methods map other names onto these. report, reportEvent and
 * track go to recordJsonValue, and reportJsonWithFlag goes to recordEvent. init goes to
 * attachContext, and start goes to onCreate.
 */
package app.report;

import com.alibaba.fastjson.JSONObject;

import component.Lifecycle;

/**
 * 处理stat事件的接口
 * **/
public interface StatReporter extends Lifecycle {
    void recordKeyValue(String k, String v);

    void recordJsonValue(String k, JSONObject v);

    void recordEvent(String k, JSONObject v, boolean immediate);

    void handleReportOnCrash();

    // The names some callers use for the members above.

    default void report(String k, JSONObject v) {
        recordJsonValue(k, v);
    }

    default void reportEvent(String k, JSONObject v) {
        recordJsonValue(k, v);
    }

    default void track(String k, JSONObject v) {
        recordJsonValue(k, v);
    }

    default void reportJsonWithFlag(String k, JSONObject v, boolean b) {
        recordEvent(k, v, b);
    }

    default void init(android.content.Context context) {
        attachContext(context);
    }

    default void start() {
        onCreate();
    }
}
