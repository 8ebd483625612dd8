/*
 * Reports each upload snapshot to the log upload callback as a whole percent sent.
 */
package upload;

import com.google.firebase.storage.UploadTask;

import app.about.LogUploadCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Turns an upload snapshot into the percent sent so far. */
public final class UploadProgressHandler implements Function1<UploadTask.TaskSnapshot, Unit> {
    private final LogUploadCallback callback;

    public UploadProgressHandler(LogUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public Unit invoke(UploadTask.TaskSnapshot snapshot) {
        long total = snapshot.getTotalByteCount();
        // Multiplying before dividing keeps integer precision: 250 of 1000 bytes gives 25000 /
        // 1000 = 25; a total of zero or less reports 0 instead of dividing by zero.
        callback.onProgress(total > 0 ? (int) (100 * snapshot.getBytesTransferred() / total) : 0);
        return Unit.INSTANCE;
    }
}
