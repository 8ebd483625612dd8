/*
 * Static target that AbstractStatistics.recordEvent forwards each event's arguments to.
 */
package app.report;

import com.alibaba.fastjson.JSONObject;

public final class StatDispatch {
    public static void dispatchEvent(StatReporter statReporter, String type, JSONObject jSONObject, boolean z) {
    }
}
