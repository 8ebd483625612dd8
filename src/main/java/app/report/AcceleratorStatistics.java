/*
 * Statistics reporter bound to the "accelerator" module; its lifecycle methods do nothing.
 * Key/value and JSON records are logged, then passed to the module's report method. The
 * constructor looks up the module and registers DelayedUploadTask with the application component,
 * running it at once if the component is already ready.
 */
package app.report;

import android.content.Context;

import co.zalderia.app.AcceleratorApplication;

import com.alibaba.fastjson.JSONObject;

import app.stat.StatModuleManager;

import component.AppComponent;

public class AcceleratorStatistics extends AbstractStatistics {
    @Override
    public void attachContext(Context context) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSave() {

    }

    public AcceleratorStatistics() {
        statModule = StatModuleManager.instance.getModule("accelerator", AcceleratorApplication.instance);
        AppComponent component = AcceleratorApplication.instance.component;
        DelayedUploadTask task = DelayedUploadTask.instance;
        // Adding and the ready check both happen under the component lock, so the callback added
        // here either runs now or stays in pendingCallbacks.
        synchronized (component.lock) {
            component.pendingCallbacks.add(task);
            // 组件已就绪时立即执行所有待处理回调
            if (component.ready.get()) {
                for (AppComponent.ReadyCallback callback : component.pendingCallbacks) {
                    callback.onReady();
                }
                component.pendingCallbacks.clear();
            }
        }
    }

    @Override
    public void recordKeyValue(String field, String value) {
        logger.info("key: " + field + " value: " + value);
        statModule.report(field, value);
    }

    @Override
    public void recordJsonValue(String field, JSONObject value) {
        logger.info("key: " + field + " value: " + (value != null ? value.toJSONString() : ""));
        // A null JSON object is logged and reported as an empty string.
        statModule.report(field, value != null ? value.toJSONString() : "");
    }
}
