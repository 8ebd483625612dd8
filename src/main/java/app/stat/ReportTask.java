/*
 * Builds one statistics report as JSON from a StatEvent plus user, device, VPN and
 * install-referrer data, then either posts it at once or stores it for later upload. run calls
 * buildReportJson and then, depending on immediate and the current network, calls postReport or
 * StatConfig.writeStat. Posting failures also fall back to writeStat with "target" switched from
 * "immediate" to "delay". The static lastCheckTime and bufferCheckCount are shared by every task
 * and space out calls to StatConfig.checkBufferCache, with a gap that grows by 5 seconds each time
 * it fires.
 */
package app.stat;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.installreferrer.api.ReferrerDetails;

import analytics.Analytics;
import app.device.MidProvider;
import com.alibaba.fastjson.JSON;
import logholder.LogHolder;
import logging.Logger2;
import logsink.LogSink;
import app.nettest.JsonUtil;
import app.nettest.LanguageUtil;
import app.nettest.StringUtil;
import app.nettest.SystemUtil;
import app.nettest.TimeZoneHolder;
import referrer.InstallReferrerHolder;
import app.report.StatFacade;
import rom.BuildVersionFetcher;
import rom.DeviceBuild;
import app.settings.AppCache;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.net.HttpClientFactory;
import co.zalderia.app.repository.entities.http.UserBean;
import co.zalderia.app.util.NetUtil;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 数据上报任务类
 */
public class ReportTask implements Runnable {
    public static final Logger2 log = Logger2.create(ReportTask.class.getName());
    public Context context;
    /**
     * Shared by all instances: the time of the last checkBufferCache call, 0 until the first one,
     * so the first non-immediate task always triggers a check.
     */
    public static long lastCheckTime = 0;
    /**
     * Shared count of checkBufferCache calls so far; each one adds 5000 ms to the minimum gap
     * before the next.
     */
    public static int bufferCheckCount = 0;
    public final StatEvent reportParams;
    /**
     * Set at construction so run can log how long the task waited before executing.
     */
    public final long createTime = System.currentTimeMillis();
    /**
     * Read by run and postReport; callers must set it before the task runs.
     */
    public boolean immediate = false;
    public ReportTask(Context context, StatEvent reportParams) {
        this.context = context;
        this.reportParams = reportParams;
    }

    // POST 上报到统计服务器
    public void postReport(final JSONObject jsonObject) {
        ((LogSink) LogHolder.dispatcher.p).debug(log.tag, "postOneReport id=%d",
                new Object[]{reportParams.timestamp});
        long start = System.currentTimeMillis();
        Response response = null;
        Request.Builder builder = new Request.Builder();
        PostHeaders.addHeaders(builder, null, context);
        FormBody requestBody;
        // Set before serializing, so the posted form carries "immediate"; each fallback rewrites
        // it to "delay" before caching, so stored copies are marked as delayed.
        jsonObject.put("target", "immediate");

        try {
            // 表单字段: module、report_time
            String module = jsonObject.toString();
            Objects.requireNonNull(module, "value == null");
            String reportTime = String.valueOf(System.currentTimeMillis());
            Objects.requireNonNull(reportTime, "value == null");
            // The whole report JSON goes in the "module" form field, and report_time is the send
            // time in milliseconds, not the event time.
            requestBody = new FormBody.Builder().add("module", module).add("report_time", reportTime).build();
        } catch (Exception e) {
            ((LogSink) LogHolder.dispatcher.p).error(log.tag, e, "postOneReport id=" + reportParams.timestamp,
                    new Object[0]);
            // A failed body build falls through to the else branch, which caches the report
            // instead of posting it.
            requestBody = null;
        }
        if (requestBody != null) {
            try {
                builder.url("https://stats.example/livestatistics");

                builder.method("POST", requestBody);
                response = HttpClientFactory.ClientHolder.execute(builder.build());
                if (response.isSuccessful()) {
                    ((LogSink) LogHolder.dispatcher.p).debug(log.tag, "statistic success id=%d",
                            new Object[]{reportParams.timestamp});
                } else {
                    ((LogSink) LogHolder.dispatcher.p).warn(log.tag,
                            "statistic asyn post failed and to cache %d %s, id=%d",
                            new Object[]{response.code(), response.message(), reportParams.timestamp});
                    jsonObject.put("target", "delay");
                    // For a non-2xx response, the report is cached only for non-immediate tasks;
                    // the exception path below caches in both cases.
                    if (!immediate) StatConfig.writeStat(reportParams.moduleName, jsonObject.toString());
                }
            } catch (Exception e) {
                ((LogSink) LogHolder.dispatcher.p).error(log.tag, e, "postOneReport id=" + reportParams.timestamp,
                        new Object[0]);
                jsonObject.put("target", "delay");
                StatConfig.writeStat(reportParams.moduleName, jsonObject.toString());
            } finally {
                // The response body is closed in finally, whether the status was a success or a
                // failure, so the connection is released.
                if (null != response) {
                    try {
                        ResponseBody body = response.body();
                        if (null != body) {
                            body.close();
                        }
                    } catch (Exception e) {
                        ((LogSink) LogHolder.dispatcher.p).error(log.tag, e,
                                "postOneReport id=" + reportParams.timestamp, new Object[0]);
                    }
                }
            }
        } else {
            ((LogSink) LogHolder.dispatcher.p).warn(log.tag, "postOneReport requestBody==null to buffer, id=%d",
                    new Object[]{reportParams.timestamp});
            //存到 文件里面
            jsonObject.put("target", "delay");
            StatConfig.writeStat(reportParams.moduleName, jsonObject.toString());
        }
        ((LogSink) LogHolder.dispatcher.p).debug(log.tag, "postOneReport post to server free time = %d, id = %d",
                new Object[]{System.currentTimeMillis() - start, reportParams.timestamp});
    }

    // 添加安装来源(install referrer)信息
    public final void addReferrerInfo(JSONObject jsonObject) {
        ReferrerDetails referrerDetails = InstallReferrerHolder.referrerDetails;
        // Without stored referrer details, no referrer keys are added.
        if (referrerDetails == null) {
            return;
        }
        // The URL and install version are added only when non-empty, while the timestamp fields
        // are always added; the instant flag is written as 1 or 0.
        if (!TextUtils.isEmpty(referrerDetails.getInstallReferrer())) {
            jsonObject.put("referrerUrl", referrerDetails.getInstallReferrer());
        }

        jsonObject.put("referrerClickTime", referrerDetails.getReferrerClickTimestampSeconds());
        jsonObject.put("appInstallTime", referrerDetails.getInstallBeginTimestampSeconds());
        jsonObject.put("instantLaunched", referrerDetails.getGooglePlayInstantParam() ? 1 : 0);
        if (!TextUtils.isEmpty(referrerDetails.getInstallVersion()))
            jsonObject.put("installVersion", referrerDetails.getInstallVersion());

        //添加服务端时间
        jsonObject.put("installBegin", referrerDetails.getInstallBeginTimestampServerSeconds());
        jsonObject.put("clickTimeServerSeconds",
                referrerDetails.getReferrerClickTimestampServerSeconds());
    }

    public final void handleError(Exception e) {
        // Anything thrown while reporting the error is only logged, so handleError cannot throw
        // back into buildReportJson's catch.
        try {
            StatFacade.reportStatisticsError(reportParams.eventType, e.getMessage());
        } catch (Throwable ex) {
            LogHolder.dispatcher.c(log.tag, ex);
        }
    }

    // 组装统计所需要的json
    public JSONObject buildReportJson() {

        StatEvent reportParams = this.reportParams;

        JSONObject object = null;
        String details = null;
        try {
            object = new JSONObject();
            MMKV mmkv = (MMKV) AppCache.userStore.getValue();
            // With no MMKV store, userJson is null; if neither a UserBean nor its result is
            // available, userId falls back to 0.
            String userJson = mmkv != null ? mmkv.decodeString("user", "") : null;
            UserBean bean = JsonUtil.INSTANCE.fromJson(userJson, UserBean.class);
            UserBean.Result result = (bean == null ? new UserBean() : bean).getResult();
            object.put("userId", result != null ? result.getUserID() : 0L);
            object.put("mid", MidProvider.getMid(AcceleratorApplication.instance));
            object.put("module", reportParams.moduleName);
            object.put("gmt", reportParams.startTime);
            object.put("evtKey", reportParams.eventType);
            object.put("network", reportParams.netType);
            object.put("brand_model", Build.BRAND + " " + Build.MODEL);
            object.put("pageName", reportParams.pageName);
            object.put("timestamp", reportParams.timestamp);
            object.put("manufacturer", Build.MANUFACTURER);
            // ROM 版本还没有时，启动一次线程去获取
            if (StringUtil.isEmpty(DeviceBuild.romVersion) && !DeviceBuild.fetchStarted) {
                DeviceBuild.fetchStarted = true;
                Thread thread = new Thread(new BuildVersionFetcher());
                thread.setName("get_build_version");
                thread.start();
            }
            object.put("romVersion", DeviceBuild.romVersion != null ? DeviceBuild.romVersion : "");
            object.put("isForeground", reportParams.isForeground);
            object.put("X-CLIENT", "exampleclient");
            object.put("X-TIMEZONE", TimeZoneHolder.timeZoneId);
            object.put("language", LanguageUtil.getLanguageShort());
            object.put("androidId", SystemUtil.getAndroidId());
            object.put("os_language", Resources.getSystem().getConfiguration().locale);
            object.put("fb_instance_id", Analytics.instanceId);
            object.put("country_iso", SystemUtil.getCountryIso());
            VpnInfoHelper.addVpnInfo(object);
            addReferrerInfo(object);
            // The keys in details are merged over the ones above and can replace them; a parse
            // failure there is reported but does not stop the build.
            if (!StringUtil.isEmpty(details)) {
                try {
                    JSONObject jSONObject = JSON.parseObject(details);
                    if (!jSONObject.isEmpty()) {
                        object.putAll(jSONObject);
                    }
                } catch (Exception e) {
                    LogHolder.dispatcher.c(log.tag, e);
                    handleError(e);
                }
            }
            // value must hold a JSON object. If it doesn't parse, the outer catch reports the
            // error and the object goes out without a value key.
            object.put("value", JSON.parseObject(reportParams.value));
        } catch (Exception e) {

            LogHolder.dispatcher.c(log.tag, e);
            handleError(e);
        }
        // After an exception, the object is returned holding only the keys put before the failure.
        return object;
    }

    @Override
    public void run() {
        JSONObject rpt = buildReportJson();
        if (rpt == null) {
            LogHolder.dispatcher.c(log.tag, "");
            return;
        }

        ((LogSink) LogHolder.dispatcher.p).debug(log.tag, "statistic doit id=%d, wait time = %d",
                new Object[]{reportParams.timestamp, System.currentTimeMillis() - createTime});
        ((LogSink) LogHolder.dispatcher.p).debug(log.tag, "statistic do key = %s",
                new Object[]{reportParams.eventType});
        // Immediate tasks bypass the network check, the cache and the buffer-cache throttle.
        if (immediate) {
            postReport(rpt);
        } else {
            boolean isWriteToCache = false;
            // Only a connected non-Wi-Fi network, such as mobile data, stores the report for
            // later. On Wi-Fi or with no network, or if the write fails, it is posted directly.
            if (NetUtil.getNetType() != NetUtil.NetType.NET_TYPE_WIFI
                    && NetUtil.getNetType() != NetUtil.NetType.NET_TYPE_NO) {
                rpt.put("target", "delay");
                //先存储到文件里面去

                isWriteToCache = StatConfig.writeStat(reportParams.moduleName, rpt.toString());
            }
            ((LogSink) LogHolder.dispatcher.p).debug(log.tag, "statistic to buffer %b, id=%d",
                    new Object[]{isWriteToCache, reportParams.timestamp});

            if (!isWriteToCache) {
                postReport(rpt);
            }

            // 每检查一次缓存，下次检查的间隔增加5秒
            long elapsed = System.currentTimeMillis() - lastCheckTime;
            long waitTime = bufferCheckCount * 5000L;
            log.debug("getWaitTimeExp: waiTime: " + waitTime);

            // The required gap is bufferCheckCount × 5000 ms. The first task has count 0 and
            // lastCheckTime 0, so it checks and sets count to 1. The next check then needs over 5
            // s, the one after over 10 s, and so on.
            if (elapsed > waitTime) {

                bufferCheckCount++;

                lastCheckTime = System.currentTimeMillis();

                LogHolder.dispatcher.i(log.tag, "checkBufferCache");

                StatConfig.checkBufferCache(reportParams.moduleName);
            } else {

                LogHolder.dispatcher.y(log.tag, "no checkBufferCache");

            }
        }
    }
}
