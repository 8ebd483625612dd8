// Stand-in for Firebase datatransport's event uploader (Uploader) under its R8 package s5 (the
// served transport-runtime keeps these fields private): the event store and the dropped-event log
// that the library copy in app.proxyapp.AppSelectionTask reaches through it.
package s5;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public class SyncManager {
    public final Repository repository;
    public final EventLogger eventLogger;

    public SyncManager(Repository repository, EventLogger eventLogger) {
        this.repository = repository;
        this.eventLogger = eventLogger;
    }

    /** Keeps events to send later. */
    public interface Repository {
        void save(Iterable events);
    }

    /** Counts the events dropped for a reason, per log source. */
    public interface EventLogger {
        void log(int count, LogEventDropped.Reason reason, String logSource);
    }
}
