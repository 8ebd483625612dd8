/*
 * Per-module reporter that turns key/value pairs into StatEvent records and hands them to its own
 * ReportWorkThread. Each record is stamped with the shared last page name and network type. Events
 * not of the two excluded types are also sent at once, on the caller's thread, to the analytics
 * logger as a flattened, length-limited parameter bundle. report queues a task that writes the
 * event to the delay file, while reportAt and reportNow queue a ReportTask. Both paths drop events
 * while more than 1024 tasks are waiting.
 */
package co.zalderia.app.stat.module;

import app.device.MidProvider;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.channel.ChannelManager;
import app.nettest.LanguageUtil;
import app.nettest.StringUtil;
import app.nettest.SystemUtil;
import app.report.StatFacade;
import app.stat.CacheUploadThread;
import app.stat.ReportTask;
import app.stat.StatConfig;
import app.stat.StatEvent;
import app.stat.StatUtils;
import app.stat.VpnInfoHelper;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.base.NetInformation;

import com.alibaba.fastjson.JSONObject;

import analytics.Analytics;

import logging.Logger2;

import logholder.LogHolder;

import logsink.LogSink;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StatisticsReporter {

    public static final Logger2 LOG = Logger2.create(StatisticsReporter.class.getName());

    public final ReportWorkThread workThread;

    /**
     * Module name stamped on every event this reporter creates.
     */
    public final String moduleName;

    public final Context context;

    // 最新的 activity/fragment 名称
    public static String activityName = "none";

    // 网络变化状态值
    public static NetInformation.NetType netType = NetInformation.NetType.NET_TYPE_UNKNOWN;

    public StatisticsReporter(String mName, Context ctx) {
        moduleName = mName;
        // Only the application context is kept, so the reporter does not hold a shorter-lived
        // context such as an Activity.
        if (ctx instanceof Application) {
            context = ctx;
        } else {
            context = ctx.getApplicationContext();
        }

        // Each reporter starts its own worker thread, named with the reporter's hash code so that
        // threads of different reporters can be told apart.
        workThread = new ReportWorkThread("StatisticsWorkThread@" + hashCode());
        workThread.start();
    }

    static public void setActivityName(String name) {
        LOG.info("setActivityName: " + name);
        activityName = name;
    }

    static public void setNetType(NetInformation.NetType type) {
        netType = type;
        // Switching to Wi-Fi while stats are enabled and stat files are waiting wakes the upload
        // thread. It does so only if that thread is currently waiting; notify wakes one thread
        // blocked on the monitor.
        if (StatConfig.enabled && netType == NetInformation.NetType.NET_TYPE_WIFI && StatConfig.countStatFiles() > 0) {
            CacheUploadThread uploadThread = StatConfig.uploadThread;
            LogHolder.dispatcher.info(uploadThread.logger.tag, "netTypeChange");
            if (uploadThread.waiting) {
                synchronized (uploadThread.monitor) {
                    uploadThread.monitor.notify();
                }
            }
        }
    }

    public void report(String key, String value) {

        if(this.workThread == null) {
            return;
        }

        if (key == null) {
            LogHolder.dispatcher.error(LOG.tag, "invalid k!!!");
            return;
        }

        if (value == null) {
            LogHolder.dispatcher.error(LOG.tag, "invalid v!!!");
            return;
        }

        long now = System.currentTimeMillis();
        // With 1025 or more tasks waiting, the event is dropped before anything is sent, the
        // analytics call included.
        if (this.workThread.taskQueue.size() > 1024) {
            LogHolder.dispatcher.warn(LOG.tag, "Report wait task size out of %d, so throw away!");
        } else {
            // The event time is taken here at the call, not when the worker later runs the task.
            StatEvent eventModel = new StatEvent(key, value, null, now, moduleName, activityName, netType,
                    AcceleratorApplication.instance.isForeground);
            reportToFirebase(eventModel);
            // The Context constructor selects Write mode, so the worker stores the event in the
            // module's delay file instead of sending it.
            DelayStatisticsRunnable delayStatisticsRunnable = new DelayStatisticsRunnable(context, eventModel);
            workThread.enqueue(delayStatisticsRunnable);
        }
    }

    public final void reportAt(String key, String value, long time, boolean immediate) {
        boolean ignore = false;
        // outside the main process a report needs a valid mid
        if(!AcceleratorApplication.instance.isMainProcess()) {
            String mid = MidProvider.getMid(this.context);
            // The mid must be non-empty, exactly 32 characters long and not the fixed string of
            // zeros; otherwise the report is dropped with an info log. The main process skips this
            // check.
            if(StringUtil.isEmpty(mid) || mid.length() != 32 || "00000000000000000000000000000000".equals(mid)) {
                ((LogSink) LogHolder.dispatcher.sink).info(LOG.tag, "invalid mid(%s), ignore this report.", new Object[]{mid});
                ignore = true;
            }
        }
        if(ignore) {
            return;
        }
        // This is the same 1024 limit as in report, and a dropped event also skips the analytics
        // call.
        if (this.workThread.taskQueue.size() > 1024) {
            LogHolder.dispatcher.warn(LOG.tag, "Report wait task size out of %d, so throw away!");
        } else {
            StatEvent eventModel = new StatEvent(key, value, null, time, moduleName, activityName, netType,
                    AcceleratorApplication.instance.isForeground);
            ReportTask reportTask = new ReportTask(context, eventModel);

            reportToFirebase(eventModel);

            // immediate is set before enqueueing, so the task already carries it when the worker
            // runs it.
            reportTask.immediate = immediate;
            ((LogSink) LogHolder.dispatcher.sink).debug(LOG.tag, "Report >>>>> id=%d, key: %s, value = %s",
                    new Object[]{eventModel.timestamp, key, value});
            workThread.enqueue(reportTask);
        }
    }

    /**
     * Unlike report, this logs null input as a warning and goes through reportAt, with its mid
     * check. It queues a ReportTask with immediate false, not a delay-file write.
     */
    public void reportNow(String key, String value) {
        if (key == null) {
            LogHolder.dispatcher.warn(LOG.tag, "invalid k!!!");
            return;
        }

        if (value == null) {
            LogHolder.dispatcher.warn(LOG.tag, "invalid v!!!");
            return;
        }

        reportAt(key, value, System.currentTimeMillis(), false);
    }

    /**
     * 上报数据到Firebase
     */
    public final void reportToFirebase(StatEvent eventModel){
        long timestamp = eventModel.timestamp;

        //上报FireBase 埋点
        if ("app_list".equals(eventModel.eventType) || "firebase-limit".equals(eventModel.eventType)) {
            StatUtils.logger.info("firebase noNeedReport2Firebase:key=" + eventModel.eventType);
        } else {
            JSONObject jsonObject = null;
            // The JSON gets the common device fields plus the event's value parsed as a JSON
            // object. If a later put throws, such as parseObject on a value that is not JSON, the
            // fields set so far stay and are still sent, and the error goes to StatFacade.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("mid", MidProvider.getMid(AcceleratorApplication.instance));
                jsonObject.put("network", eventModel.netType);
                jsonObject.put("pageName", eventModel.pageName);
                jsonObject.put("timestamp", timestamp);
                jsonObject.put("isForeground", eventModel.isForeground);
                jsonObject.put("language", LanguageUtil.getLanguage());
                jsonObject.put("country_iso", SystemUtil.getCountryIso());
                jsonObject.put("channel", ChannelManager.getInstance().getChannel());
                jsonObject.put("androidId", SystemUtil.getAndroidId());
                VpnInfoHelper.addVpnInfo(jsonObject);
                jsonObject.put("value", JSON.parseObject(eventModel.value));
            } catch (Exception e) {
                LogHolder.dispatcher.error(StatUtils.logger.tag, e);
                String errorMsg = "statisticToJsonForFirebase:" + e.getMessage();
                try {
                    StatFacade.reportError(eventModel.eventType, errorMsg);
                } catch (Exception e1) {
                    LogHolder.dispatcher.error(StatUtils.logger.tag, e1);
                }
            }

            if (jsonObject != null) {

                //firebase jsonobject to bundle
                HashMap<String, Object> stringHashMap = new HashMap<>();
                // The "value" object is flattened into the map by StatUtils.flattenJson. Other
                // fields are stored as strings, with null stored as "", and null keys are skipped.
                for (Map.Entry<String, Object> stringObjectEntry : jsonObject.entrySet()) {
                    String key = stringObjectEntry.getKey();
                    Object value = stringObjectEntry.getValue();
                    if (key == null){
                        continue;
                    } else if( "value".equals(key)) {
                        StatUtils.flattenJson(value, stringHashMap);
                    } else {
                        stringHashMap.put(key, value == null ? "" : value.toString());
                    }
                }

                Bundle firebaseParams = new Bundle();

                for (Map.Entry<String, Object> stringObjectEntry : stringHashMap.entrySet()) {
                    String firebaseKey = stringObjectEntry.getKey();
                    Object firebaseValue = stringObjectEntry.getValue();

                    //check length of the key, max length = 40
                    if (firebaseValue instanceof Serializable) {
                        // Keys are cut to 40 characters before each '-' becomes '_', and the limit
                        // error gets the full key. For example, "net-speed" becomes "net_speed".
                        if (firebaseKey.length() > 40) {
                            ((LogSink) LogHolder.dispatcher.sink).debug(StatUtils.logger.tag,
                                    "firebase limit key length > 40 , eventKey=%s, key=%s, value=%s",
                                    new Object[]{eventModel.eventType, firebaseKey, firebaseValue});
                            StatUtils.reportLimitError("lengthOfEventParameterName40", firebaseKey, stringHashMap);
                            //tail truncation
                            firebaseKey = firebaseKey.substring(0, 40);
                        }
                        //be replaced by '_'
                        firebaseKey = firebaseKey.replace('-', '_');

                        //check length of the value max length = 100
                        String firebaseValueString = firebaseValue.toString();
                        // Longer values are cut to their first 100 characters and stored as a
                        // String; a 130-character value keeps only its first 100. Values of up to
                        // 100 characters keep their original Serializable object.
                        if (firebaseValueString.length() > 100) {
                            ((LogSink) LogHolder.dispatcher.sink).debug(StatUtils.logger.tag,
                                    "firebase limit value length > 100 , eventKey=%s, key=%s, value=%s",
                                    new Object[]{eventModel.eventType, firebaseKey, firebaseValueString});
                            StatUtils.reportLimitError("lengthOfEventParameterValue100", firebaseValueString, stringHashMap);
                            //tail truncation
                            firebaseValueString = firebaseValueString.substring(0, 100);
                            firebaseParams.putString(firebaseKey, firebaseValueString);
                        } else {
                            firebaseParams.putSerializable(firebaseKey, (Serializable) firebaseValue);
                        }
                    } else {
                        ((LogSink) LogHolder.dispatcher.sink).debug(StatUtils.logger.tag,
                                "firebase limit value isn't Serializable , eventKey=%s, key=%s, value=%s",
                                new Object[]{eventModel.eventType, firebaseKey, firebaseValue});
                        StatUtils.reportLimitError("valueIsNotSerializable", (firebaseValue != null ? firebaseValue.toString() : "null"), stringHashMap);
                    }
                }

                //check size, max size 25
                if (stringHashMap.size() > 25) {
                    ((LogSink) LogHolder.dispatcher.sink).debug(StatUtils.logger.tag,
                            "firebase limit size > 25 , eventKey=%s", new Object[]{eventModel.eventType});
                    StatUtils.reportLimitError("eventParametersPerEvent25", eventModel.eventType, stringHashMap);
                }

                String eventKey = eventModel.eventType;
                //check eventKey, max length 40
                if (eventKey.length() > 40){
                    ((LogSink) LogHolder.dispatcher.sink).debug(StatUtils.logger.tag,
                            "firebase limit eventKey length > 40 , eventKey=%s", new Object[]{eventKey});
                    StatUtils.reportLimitError("lengthOfEventName40", eventKey, "");
                    //tail truncation
                    eventKey = eventKey.substring(0, 40);
                }

                eventKey = eventKey.replace('-', '_');

                ((LogSink) LogHolder.dispatcher.sink).debug(StatUtils.logger.tag, "firebase params = %s", new Object[]{firebaseParams});

                // collect stat info
                final AcceleratorApplication app = AcceleratorApplication.instance;
                // The analytics object is set up lazily by the first event that finds it null.
                if (app.analytics == null) {
                    Analytics.initialize(app);
                }
                app.analytics.logEvent(eventKey, firebaseParams);
            } else {
                LogHolder.dispatcher.info(StatUtils.logger.tag, "firebase firebaseJsonObject == null");
            }
        }
    }

}
