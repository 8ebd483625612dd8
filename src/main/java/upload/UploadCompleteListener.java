/*
 * Completion hook for an upload task that writes one info line to the log file logger saying
 * whether the task succeeded; it holds no state, so the shared INSTANCE can be reused.
 */
package upload;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

import logfile.LogFileManager;

/** Logs the end of the log upload, done or not. */
public final class UploadCompleteListener implements OnCompleteListener<UploadTask.TaskSnapshot> {
    public static final UploadCompleteListener INSTANCE = new UploadCompleteListener();

    @Override
    public void onComplete(Task<UploadTask.TaskSnapshot> task) {
        LogFileManager.logger.info("upload complete, successful=%s", task.isSuccessful());
    }
}
