// Stand-in for Firebase Storage's reference (see FirebaseStorage): a path in the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public final class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replace('\\', '/').replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Starts copying the file (a file:// uri) to this path of the bucket. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), new File(storage.bucket, path));
    }
}
