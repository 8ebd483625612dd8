package tracker;

import app.report.DelayedUploadTask;

/** Sends the stat events that are waiting: the delayed reports of each stat module are uploaded. */
public class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker();

    public void flushPending() {
        DelayedUploadTask.instance.onReady();
    }
}
