// Stand-in for Firebase Storage's pause listener (see FirebaseStorage).
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
