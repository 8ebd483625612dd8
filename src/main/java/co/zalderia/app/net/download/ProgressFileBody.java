/*
 * Upload request body for a file that forwards each progress report (bytes sent, total, done flag)
 * to the task's listener, skipping it when the task has no info or listener.
 */
package co.zalderia.app.net.download;

import java.io.File;

public class ProgressFileBody extends SomeFileDownUpTask.FileRequestBody {

    public final SomeFileDownUpTask task;

    public ProgressFileBody(SomeFileDownUpTask task, File file) {
        super(file);
        this.task = task;
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {
        if (this.task.info != null && this.task.info.listener != null) {
            this.task.info.listener.onProgress(this.task.info.url, progress, total, done);
        }

    }
}
