// Stand-in for Firebase Storage (not usable here): the bucket is a local folder, target/firebase-storage
// unless -Dstandin.storage= names another, and an uploaded file is kept there under its object path
// (StorageReference, UploadTask).
package com.google.firebase.storage;

import java.io.File;

public final class FirebaseStorage {
    private static FirebaseStorage instance;
    final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("standin.storage", "target/firebase-storage")));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
