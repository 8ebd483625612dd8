/*
 * Flattens nested JSON into one key-value map and sends limit errors to the statistics reporter
 * when one is set.
 */
package app.stat;

import com.alibaba.fastjson.JSONObject;

import app.report.StatFacade;

import com.alibaba.fastjson.JSON;
import logging.Logger2;
import logholder.LogHolder;

import java.util.Map;

public class StatUtils {
    public static final Logger2 logger = Logger2.getLogger(StatUtils.class.getName());
    /**
     * Accepts a JSONObject or a JSON string. Null, other types and strings that fail to parse
     * leave result unchanged.
     */
    public static void flattenJson(Object object, Map<String, Object> result) {
        if (object == null) {
            return;
        }
        JSONObject tObject = null;
        if (object instanceof JSONObject) {
            tObject = (JSONObject)object;
        } else if (object instanceof String) {
            try {
                tObject = JSON.parseObject((String)object);
            } catch (Exception e) {
                LogHolder.current.c(logger.tag, e);
            }
        }
        if (tObject == null) {
            return;
        }

        for (Map.Entry<String, Object> entry : tObject.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (key == null) {
                continue;
            }
            // Nested objects merge into the same map with no prefix, so for {"a":1,"b":{"a":2}}
            // the key a holds whichever value is visited last. Arrays are stored as they are.
            if (value instanceof JSONObject) {
                flattenJson(value, result);
            } else {
                result.put(key, value);
            }
        }
    }

    public static void reportLimitError(String errorType, String errorKey, Object errorValue) {
        JSONObject object = new JSONObject();
        object.put("errorType", errorType);
        object.put("errorKey", errorKey);
        object.put("errorValue", errorValue);

        // Without a reporter the error is dropped.
        if (StatFacade.statReporter != null) {
            StatFacade.statReporter.report("firebase-limit", object);
        }
    }
}
