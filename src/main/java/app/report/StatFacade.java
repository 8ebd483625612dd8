/*
 * Static front for statistics. Each report method reads the volatile statReporter slot and does
 * nothing while it is null. Most of them build a JSON object from their arguments under fixed keys
 * and pass it, with a fixed event name, to recordJsonValue. The slot starts as a new
 * AcceleratorStatistics, and AppStatistics.onCreate may replace it. REPORTER and its two aliases
 * forward each interface call to whatever the slot holds at call time, so they stay valid across
 * replacements.
 */
package app.report;

import com.alibaba.fastjson.JSONObject;

public class StatFacade {
    /**
     * Name of the page from the last "enter" visit; it is shared across calls and updated only by
     * reportPageVisit.
     */
    public static String lastPageName;
    /**
     * Loading this class builds an AcceleratorStatistics, whose constructor registers
     * DelayedUploadTask with the application component.
     */
    public static volatile StatReporter statReporter = new AcceleratorStatistics();

    public static void reportTemporaryConnect(String type, String eventTag, String msg) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("type", type);
            jSONObject.put("eventTag", eventTag);
            jSONObject.put("msg", msg);
            statReporter.recordJsonValue("temporary-connect", jSONObject);
        }
    }

    public static void reportBindAccount(String type, String msg, String errCode) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("type", type);
            jSONObject.put("msg", msg);
            jSONObject.put("errCode", errCode);
            statReporter.recordJsonValue("bind-account", jSONObject);
        }
    }

    public static void reportUserInfoChange(boolean isSignUp, boolean isSuccess, String userName, String errorMsg) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            // The booleans are stored as JSON booleans, not as strings.
            jSONObject.put("isSignUp", isSignUp);
            jSONObject.put("isSuccess", isSuccess);
            jSONObject.put("userName", userName);
            jSONObject.put("errorMsg", errorMsg);
            statReporter.recordJsonValue("change-user-info", jSONObject);
        }
    }

    public static void reportTicketStatus(String errorMsg, boolean fromDelayedCheck) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            // Only failed ticket checks are reported here, so isSuccess is fixed to false.
            jSONObject.put("isSuccess", false);
            jSONObject.put("fromDelayedCheck", fromDelayedCheck);
            jSONObject.put("errorMsg", errorMsg);
            statReporter.recordJsonValue("check-ticket-status", jSONObject);
        }
    }

    public static void reportNetState(boolean isNetAvailable, String netType) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("isNetAvailable", isNetAvailable);
            jSONObject.put("netType", netType);
            statReporter.recordJsonValue("net-state-available", jSONObject);
        }
    }

    public static void reportSignIn(String userName, String errorMsg) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("userName", userName);
            // Sign-in records only failures, so isSuccess is fixed to false.
            jSONObject.put("isSuccess", false);
            jSONObject.put("errorMsg", errorMsg);
            statReporter.recordJsonValue("sign-in", jSONObject);
        }
    }

    public static void reportJson(String eventName, JSONObject jSONObject) {
        if (statReporter != null) {
            // The object passes through unchanged; both reporters shown here send a null object as
            // an empty string.
            statReporter.recordJsonValue(eventName, jSONObject);
        }
    }

    public static void reportKeyValue(String key, String value) {
        if (statReporter != null) {
            // AcceleratorStatistics logs the pair and passes it to report, while AppStatistics
            // passes it to reportNow.
            statReporter.recordKeyValue(key, value);
        }
    }

    public static void reportStatisticsError(String message, String error) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            // The message argument goes under "key", and the error argument goes under "message".
            jSONObject.put("key", message);
            jSONObject.put("message", error);
            statReporter.recordJsonValue("statistics-util-error", jSONObject);
        }
    }

    public static void reportUpdateError(String tag, String error) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("tag", tag);
            jSONObject.put("error", error);
            statReporter.recordJsonValue("update_error", jSONObject);
        }
    }

    public static void reportPageVisit(String action, String name, long stayTime) {
        if (statReporter != null) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("action", action);
            jSONObject.put("name", name);
            String str = "enter";
            // Only "enter" actions carry lastPageName and advance it. For example, entering A then
            // B sends "" for A and "A" for B, while any other action leaves the stored name
            // untouched.
            if (str.equals(action)) {
                String str2 = lastPageName;
                if (str2 == null) {
                    str2 = "";
                }
                jSONObject.put("lastPageName", str2);
                lastPageName = name;
            }
            // pid is the id of the process making this call.
            jSONObject.put("pid", Integer.valueOf(android.os.Process.myPid()));
            // stayTime is sent with every action, "enter" included.
            jSONObject.put("stayTime", Long.valueOf(stayTime));
            statReporter.recordJsonValue("userbehavior-visitpath", jSONObject);
        }
    }

    public static void reportWebpage(String type, boolean supportSwitchDomain, String url, String msg) {
        if (statReporter != null)
        {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("type", type);
            jSONObject.put("supportSwitchDomain", Boolean.valueOf(supportSwitchDomain));
            jSONObject.put("url", url);
            jSONObject.put("msg", msg);
            statReporter.recordJsonValue("webpage-info", jSONObject);
        }
    }

    /**
     * The reporter in statReporter at the time of each call, under the names some callers use; a
     * call while statReporter is null does nothing.
     */
    public static final StatReporter REPORTER = new StatReporter() {
        @Override
        public void recordKeyValue(String k, String v) {
            // Goes through the static helpers, which repeat the null check on statReporter.
            reportKeyValue(k, v);
        }

        @Override
        public void recordJsonValue(String k, JSONObject v) {
            reportJson(k, v);
        }

        @Override
        public void recordEvent(String k, JSONObject v, boolean immediate) {
            // Read once into a local, so the null check and the call use the same reporter even if
            // the slot changes between them.
            StatReporter current = statReporter;
            if (current != null) {
                current.recordEvent(k, v, immediate);
            }
        }

        @Override
        public void handleReportOnCrash() {
            // The call may block the caller: reporters based on AbstractStatistics wait on a latch
            // for their work thread.
            StatReporter current = statReporter;
            if (current != null) {
                current.handleReportOnCrash();
            }
        }

        @Override
        public void attachContext(android.content.Context context) {
            // Lifecycle calls reach only the current reporter; a reporter installed later does not
            // get attachContext or onCreate replayed.
            StatReporter current = statReporter;
            if (current != null) {
                current.attachContext(context);
            }
        }

        @Override
        public void onCreate() {
            StatReporter current = statReporter;
            if (current != null) {
                current.onCreate();
            }
        }

        @Override
        public void onDestroy() {
            StatReporter current = statReporter;
            if (current != null) {
                current.onDestroy();
            }
        }

        @Override
        public void onSave() {
            StatReporter current = statReporter;
            if (current != null) {
                current.onSave();
            }
        }
    };
    /**
     * Aliases of REPORTER; all three refer to the same object.
     */
    public static final StatReporter reporter = REPORTER;
    public static final StatReporter sStatReporter = REPORTER;

    /** reportJson, under the names some callers use. */
    public static void reportEvent(String eventName, JSONObject jSONObject) {
        reportJson(eventName, jSONObject);
    }

    public static void report(String eventName, JSONObject jSONObject) {
        reportJson(eventName, jSONObject);
    }

    public static void onEvent(String eventName, JSONObject jSONObject) {
        reportJson(eventName, jSONObject);
    }

    /** reportStatisticsError, under the name some callers use. */
    public static void reportError(String message, String error) {
        reportStatisticsError(message, error);
    }
}
