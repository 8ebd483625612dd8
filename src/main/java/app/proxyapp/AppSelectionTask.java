/*
 * Bundles several unrelated callbacks into one class: each constructor stores a kind tag and two
 * operands in first and second, and each callback casts them back to the types its matching
 * constructor stored. onSelectionChanged expects kind 0, reportOnCrash kind 1, execute kinds 2 and
 * 3, onEvent kind 4, and then kinds 5 and 6. Calling a callback on an instance built by a
 * non-matching constructor fails with ClassCastException at the first cast. The selection callback
 * keeps the persisted app list in AppDataStore in step with a switch toggle.
 */
package app.proxyapp;

import kotlin.jvm.internal.Intrinsics;

import co.zalderia.app.BaseFragmentActivity;
import co.zalderia.app.customview.CustomSwitchView;
import co.zalderia.app.stat.module.ReportWorkThread;
import co.zalderia.app.stat.module.StatisticsReporter;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.belvetec.ang.dto.AppInfo;
import com.belvetec.ang.dto.AppInfoBean;

import analytics.Analytics;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import kotlin.Pair;

import app.core.AppDataStore;

import s5.SyncManager;

import kotlin.collections.MapsKt;

import y9.Future;
import y9.Subscriber;

/** Shared callback whose behaviour is chosen by {@link #kind}, set by the constructor used. */
public final class AppSelectionTask
  implements CustomSwitchView.OnSelectionChangedListener, ReportWorkThread.IdleListener,
      SynchronizationGuard.CriticalSection, Subscriber.Listener, Continuation {
  /**
   * Only execute and then branch on this; the other callbacks ignore it and assume the caller used
   * the matching constructor.
   */
  public final int kind;

  /**
   * Holds the receiver the callback acts on; its runtime type depends on kind.
   */
  public final Object first;

  /**
   * Holds the argument for that receiver (app, latch, date, map, iterable or second listener).
   */
  public final Object second;

  public AppSelectionTask (BaseFragmentActivity paramBaseFragmentActivity, AppInfo paramAppInfo) {
    this.kind = 0;
    this.first = paramBaseFragmentActivity;
    this.second = paramAppInfo;
  }

  public AppSelectionTask (StatisticsReporter paramStatisticsReporter, CountDownLatch paramCountDownLatch) {
    this.kind = 1;
    this.first = paramStatisticsReporter;
    this.second = paramCountDownLatch;
  }

  public AppSelectionTask (ConfigFetchHandler paramConfigFetchHandler, Date paramDate) {
    this.kind = 6;
    this.first = paramConfigFetchHandler;
    this.second = paramDate;
  }

  public AppSelectionTask (ConfigFetchHandler paramConfigFetchHandler, Map paramMap) {
    this.kind = 5;
    this.first = paramConfigFetchHandler;
    this.second = paramMap;
  }

  public AppSelectionTask (SyncManager paramSyncManager, Iterable paramIterable) {
    this.kind = 2;
    this.first = paramSyncManager;
    this.second = paramIterable;
  }

  public AppSelectionTask (SyncManager paramSyncManager, Map paramMap) {
    this.kind = 3;
    this.first = paramSyncManager;
    this.second = paramMap;
  }

  public AppSelectionTask (Subscriber.Listener paramFirst, Subscriber.Listener paramSecond) {
    this.kind = 4;
    this.first = paramFirst;
    this.second = paramSecond;
  }

  @Override
  public void onEvent (Future paramFuture) {

    AppSelectionTask task = this;
    Subscriber.Listener firstListener = (Subscriber.Listener) task.first;
    Subscriber.Listener secondListener = (Subscriber.Listener) task.second;
    // The first listener runs before the second; if it throws, the second is never called.
    firstListener.onEvent(paramFuture);
    secondListener.onEvent(paramFuture);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object execute () {

    int oldKind = this.kind;
    // Only kind 2 is tested, so every other kind falls through to the map branch, which only kind
    // 3 supplies correctly.
    switch (oldKind) {
      case 2:
        {

          SyncManager task;
          task = (SyncManager) this.first;
          Iterable iterable;
          iterable = (Iterable) this.second;
          // The whole iterable is handed to the repository in a single save call.
          task.repository.save(iterable);
          return null;
        }
      default:
        {

          SyncManager task;
          task = (SyncManager) this.first;
          Map entries;
          entries = (Map) this.second;
          SyncManager paramSyncManager = task;
          Map paramMap = entries;
          // Logs one event per entry with reason INVALID_PAYLOD; values must be Integer and keys
          // String, and a null value throws NullPointerException on unboxing.
          for (Map.Entry entry : (Set<Map.Entry>) paramMap.entrySet()){
            paramSyncManager.eventLogger.log(((Integer) entry.getValue()).intValue(),
                    LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
          }

          return null;
        }
    }
  }

  @Override
  public void onSelectionChanged (boolean paramBoolean) {

    BaseFragmentActivity task;
    task = (BaseFragmentActivity) this.first;
    AppInfo item;
    item = (AppInfo) this.second;
    BaseFragmentActivity $activity = task;
    AppInfo $appInfo = item;

    String appName = $appInfo.getAppName();
    HashMap<String, Object> properties = MapsKt.hashMapOf(new Pair[] {new Pair<>("name", appName)});
    // The analytics event is sent before the stored list changes, so it is recorded even if saving
    // fails.
    Analytics.tracker.track("mode", paramBoolean ? "open" : "close", properties);

    // Stored as 1 or 0, the value the selection comparator sorts on.
    $appInfo.setSelected(paramBoolean ? 1 : 0);
    if (paramBoolean) {
      AppInfoBean appInfo = new AppInfoBean($appInfo.getPackageName(), 0);
      appInfo.setFrom(1);
      List<AppInfoBean> list = AppDataStore.getAppList();
      // index of the stored entry with the same package, or -1
      int index = 0;
      Iterator<AppInfoBean> iterator = list.iterator();
      // Linear scan: for stored packages [a, b, c] and target b, index is 0 at a, then breaks at b
      // with index 1; no match ends with -1.
      while (true) {
        if (!iterator.hasNext()) {
          index = -1;
          break;
        }
        if (Intrinsics.areEqual(iterator.next().getPackageName(), appInfo.getPackageName())) {
          break;
        }
        index++;
      }
      // A new package is appended; an existing one only has its from value set to 1, so this path
      // never adds a duplicate.
      if (index == -1) {
        list.add(appInfo);
      } else {
        list.get(index).setFrom(appInfo.getFrom());
      }
      AppDataStore.saveAppList(list);
    } else {

      // Deselecting removes only the first stored entry with this package name.
      String packageName = $appInfo.getPackageName();
      List<AppInfoBean> list = AppDataStore.getAppList();
      int index = 0;
      Iterator<AppInfoBean> iterator = list.iterator();
      while (true) {
        if (!iterator.hasNext()) {
          index = -1;
          break;
        }
        if (Intrinsics.areEqual(iterator.next().getPackageName(), packageName)) {
          break;
        }
        index++;
      }
      // The list is rewritten only when an entry was actually removed.
      if (index != -1) {
        list.remove(index);
        AppDataStore.saveAppList(list);
      }
    }
  }

  public void reportOnCrash () {

    StatisticsReporter task;
    task = (StatisticsReporter) this.first;
    CountDownLatch latch;
    latch = (CountDownLatch) this.second;
    StatisticsReporter paramStatisticsReporter = task;
    CountDownLatch paramCountDownLatch = latch;
    // Throws NullPointerException before logging if no reporter was supplied, leaving the latch
    // untouched.
    Objects.requireNonNull(paramStatisticsReporter);
    StatisticsReporter.LOG.log("handleReportOnCrash " + paramStatisticsReporter);
    // A thread awaiting the latch resumes only after the log line has been written.
    paramCountDownLatch.countDown();
  }

  @Override
  public Object then (Task paramTaskResult) {

    // Kind 5 starts a fetch; every other kind is handled as kind 6, recording the outcome of a
    // finished fetch.
    int oldKind = this.kind;
    switch (oldKind) {
      case 5:
        {

          ConfigFetchHandler task33;
          task33 = (ConfigFetchHandler) this.first;
          Map map;
          map = (Map) this.second;
          ConfigFetchHandler configFetchHandler = task33;
          Map map1 = map;
          // Returns the handler's new task, not the incoming one, passing a zero interval and the
          // stored map.
          return configFetchHandler.fetchIfCacheExpiredAndNotThrottled(paramTaskResult, 0L, map1);
        }
      default:
        {

          ConfigFetchHandler task32;
          task32 = (ConfigFetchHandler) this.first;
          Date date;
          date = (Date) this.second;
          ConfigFetchHandler paramConfigFetchHandler = task32;
          Date paramDate = date;
          Task paramTask = paramTaskResult;
          ConfigFetchHandler this$0 = paramConfigFetchHandler;
          Objects.requireNonNull(this$0);
          // On success the fetch time written is the Date captured at construction, not the time
          // this continuation runs.
          if (paramTask.isSuccessful()) {

            ConfigMetadataClient paramc = this$0.frcMetadata;
            synchronized (paramc.b) {
              paramc.a.edit()
                      .putInt("last_fetch_status", -1)
                      .putLong("last_fetch_time_in_millis", paramDate.getTime())
                      .apply();
            }

          } else {

            // A failed task with a null exception writes nothing; a throttled failure stores
            // status 2 and any other failure stores 1.
            Exception paramException = paramTask.getException();
            if (paramException != null)
              if (paramException instanceof FirebaseRemoteConfigFetchThrottledException) {
                ConfigMetadataClient paramc = this$0.frcMetadata;
                synchronized (paramc.b) {
                  paramc.a.edit().putInt("last_fetch_status", 2).apply();
                }

              } else {

                ConfigMetadataClient paramc = this$0.frcMetadata;
                synchronized (paramc.b) {
                  paramc.a.edit().putInt("last_fetch_status", 1).apply();
                }
              }
          }

          // The incoming task is returned unchanged, so later continuations see the original
          // result.
          return paramTaskResult;
        }
    }
  }
}
