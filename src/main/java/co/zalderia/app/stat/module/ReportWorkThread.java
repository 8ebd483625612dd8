/*
 * Single worker thread that drains a concurrent queue of report tasks in FIFO order. Each of the
 * first five tasks waits before it runs, for 5, 4, 3, 2 and then 1 seconds; later tasks run at
 * once. When the queue is empty, the thread calls the idle listener and sleeps on queueLock until
 * enqueue wakes it.
 */
package co.zalderia.app.stat.module;

import app.proxyapp.AppSelectionTask;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger2;

import logholder.LogHolder;

public class ReportWorkThread extends Thread {

    public static final Logger2 LOG = Logger2.create(ReportWorkThread.class.getName());

    public IdleListener idleListener;

    public final ConcurrentLinkedQueue<Runnable> taskQueue = new ConcurrentLinkedQueue<>();
    public final Object queueLock = new Object();

    /**
     * Only start sets this. enqueue drops tasks while it is false, and the loop exits after a pass
     * that finds it false.
     */
    public boolean running = true;

    // pauses in seconds before each of the first tasks
    public final int[] pauseTimes = new int[]{5, 4, 3, 2, 1};

    /**
     * Index into pauseTimes for the next task; it is only advanced while it is below the array
     * length.
     */
    public final AtomicInteger timeIndex = new AtomicInteger(0);

    public ReportWorkThread(String name) {
        super(name);
    }

    public void enqueue(Runnable runnable) {
        if (!this.running) {
            return;
        }
        // Tasks offered before start are kept, since running begins as true.
        taskQueue.offer(runnable);
        synchronized (queueLock) {
            queueLock.notifyAll();
        }
    }

    @Override
    public void run() {
        do {
            long pauseTime = 0L;

            Runnable runnable = taskQueue.poll();
            if (runnable != null) {

                int index = timeIndex.get();
                if (index < pauseTimes.length) {
                    pauseTime = pauseTimes[index];
                    // The third task reads index 2, waits 3 seconds and moves the index to 3. From
                    // the sixth task on, the index is 5 and no wait happens.
                    timeIndex.addAndGet(1);
                    LOG.info("handleReportOnCrash run: pauseTime=" + pauseTime + ", mTimeIndex=" + index + ", mPauseTimes.length=" + pauseTimes.length);
                    synchronized (this) {
                        try {
                            // Waits on this thread object's own monitor. An interrupt ends the
                            // wait early, and the task still runs.
                            wait(pauseTime * 1000);
                        } catch (InterruptedException e) {
                            LOG.debug(e.toString());
                        }
                    }
                }
                runnable.run();
            } else {

                // On an empty queue the idle listener is called under queueLock before sleeping;
                // a task enqueued since the poll is run instead of waiting.
                synchronized (queueLock) {
                    final IdleListener listener = idleListener;
                    if(listener != null) {
                        listener.reportOnCrash();
                    }
                    try {
                        if (taskQueue.isEmpty()) queueLock.wait();
                    } catch (InterruptedException e) {
                        LogHolder.dispatcher.error(LOG.tag, e);
                    }
                }
            }

            LOG.info("runnable queue size: " + taskQueue.size());
        } while (running);
    }

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    public interface IdleListener {
        void reportOnCrash();
    }
}
