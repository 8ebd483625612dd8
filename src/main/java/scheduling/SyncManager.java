package scheduling;

/** Flushes its scheduler's work (CallbackAdapter kind 6). */
public class SyncManager {
    public interface Scheduler {
        void flush();
    }

    public final Scheduler scheduler;

    public SyncManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
