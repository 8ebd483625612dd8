/*
 * Function that logs, for an upload snapshot, the bytes sent so far against the total byte count
 * and returns Unit; it holds no state, so the shared INSTANCE can be reused.
 */
package upload;

import com.google.firebase.storage.UploadTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logfile.LogFileManager;

/** Logs that the log upload was paused. */
public final class UploadPauseHandler implements Function1<UploadTask.TaskSnapshot, Unit> {
    public static final UploadPauseHandler INSTANCE = new UploadPauseHandler();

    @Override
    public Unit invoke(UploadTask.TaskSnapshot snapshot) {
        LogFileManager.logger.info("upload paused at %s of %s bytes", snapshot.getBytesTransferred(), snapshot.getTotalByteCount());
        return Unit.INSTANCE;
    }
}
