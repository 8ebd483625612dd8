// Stand-in for Firebase Storage's upload (see FirebaseStorage): the file is copied into the local
// bucket folder on a worker thread; progress listeners hear each copied block and the success,
// failure and complete listeners the end, on the main thread. It never pauses.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTask {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final List<OnPausedListener<? super TaskSnapshot>> pausedListeners = new CopyOnWriteArrayList<>();

    UploadTask(File source, File target) {
        // Unlike Firebase Storage, which sends the file to a bucket over the network, this stub
        // copies it to a local folder, one upload at a time on a single shared worker thread.
        WORKER.execute(() -> upload(source, target));
    }

    private void upload(File source, File target) {
        long total = source.length();
        long done = 0;
        File folder = target.getParentFile();
        try {
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot make " + folder);
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] block = new byte[64 * 1024];
                int read;
                while ((read = in.read(block)) > 0) {
                    out.write(block, 0, read);
                    done += read;
                    TaskSnapshot snapshot = new TaskSnapshot(done, total);
                    mainHandler.post(() -> {
                        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                            listener.onProgress(snapshot);
                        }
                    });
                }
            }
            result.setResult(new TaskSnapshot(done, total));
        } catch (IOException e) {
            result.setException(e);
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        result.getTask().addOnCompleteListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * Paused listeners are stored but never called here, since this upload never pauses, unlike
     * Firebase, which calls them after pause().
     */
    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        pausedListeners.add(listener);
        return this;
    }

    /**
     * This snapshot carries only the two byte counts, unlike Firebase's, which also gives the
     * metadata, the storage reference and the upload session.
     */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
