/*
 * Bridges the storage library's upload progress callback to a Kotlin function: each snapshot the
 * upload reports is passed unchanged to the function given at construction, and the function's
 * Unit result is ignored.
 */
package upload;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** An upload progress listener that hands each snapshot to a function. */
public final class ProgressListenerAdapter implements OnProgressListener<UploadTask.TaskSnapshot> {
    private final Function1<UploadTask.TaskSnapshot, Unit> function;

    public ProgressListenerAdapter(Function1<UploadTask.TaskSnapshot, Unit> function) {
        this.function = function;
    }

    @Override
    public void onProgress(UploadTask.TaskSnapshot snapshot) {
        function.invoke(snapshot);
    }
}
