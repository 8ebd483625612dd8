/*
 * Handles a successful upload of the log zip: it logs the zip's name, deletes the local zip
 * through the log file manager, and only then tells the callback the upload completed with true.
 */
package upload;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import app.about.LogUploadCallback;
import logfile.LogFileManager;

/** The log zip is up: it is deleted and the upload ends as done. */
public final class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    private final File zip;
    private final LogUploadCallback callback;

    public UploadSuccessListener(File zip, LogUploadCallback callback) {
        this.zip = zip;
        this.callback = callback;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
        LogFileManager.logger.info("upload success %s", zip.getName());
        LogFileManager.deleteFile(zip);
        callback.onComplete(true);
    }
}
