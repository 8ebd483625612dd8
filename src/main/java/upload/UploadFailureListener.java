package upload;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;

import app.about.LogUploadCallback;
import logfile.LogFileManager;

/** The log zip could not be uploaded: it is deleted and the upload ends with the error. */
public final class UploadFailureListener implements OnFailureListener {
    private final File zip;
    private final LogUploadCallback callback;

    public UploadFailureListener(File zip, LogUploadCallback callback) {
        this.zip = zip;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        LogFileManager.logger.error("upload failed %s: %s", zip.getName(), e);
        LogFileManager.deleteFile(zip);
        callback.onError(e);
    }
}
