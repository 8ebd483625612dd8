/*
 * Base for statistics reporters: it holds the current StatisticsReporter and, on a crash, wakes
 * that reporter's work thread and waits for it. handleReportOnCrash installs an AppSelectionTask
 * holding a latch as the work thread's idle listener, sets the thread's time index to the length
 * of its pause table and notifies it. The calling thread then blocks until the latch is counted
 * down. With no reporter, or an empty queue, the latch is released at once, so the wait returns
 * immediately.
 */
package app.report;

import co.zalderia.app.stat.module.ReportWorkThread;
import co.zalderia.app.stat.module.StatisticsReporter;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

import app.proxyapp.AppSelectionTask;
import logging.Logger2;
import logholder.LogHolder;

public abstract class AbstractStatistics implements StatReporter {
    public Logger2 logger = Logger2.getLogger(getClass().getName());
    public volatile StatisticsReporter statModule;

    @Override
    public void handleReportOnCrash() {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // statModule is volatile, so it is read once and the checks and later uses all see the
        // same reporter.
        StatisticsReporter reporter = statModule;
        if (reporter != null) {
            if (reporter.workThread.taskQueue.size() > 0) {
                ReportWorkThread workThread = reporter.workThread;
                AppSelectionTask listener = new AppSelectionTask(reporter, countDownLatch);
                synchronized (workThread.queueLock) {
                    workThread.idleListener = listener;
                }
                // 唤醒上报线程，等待队列处理完毕
                synchronized (workThread) {
                    workThread.timeIndex.set(workThread.pauseTimes.length);
                    workThread.notifyAll();
                }
            } else {
                StatisticsReporter.LOG.info("no queue " + reporter);
                countDownLatch.countDown();
            }
        } else {
            countDownLatch.countDown();
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            logger.error(e.getMessage());
        }
        LogHolder.delegate.i(logger.name, "handleReportOnCrash end");
    }

    @Override
    public void recordEvent(String str, JSONObject jSONObject, boolean z) {
        StatDispatch.dispatchEvent(this, str, jSONObject, z);
    }
}
