/*
 * Adapts a Kotlin function to Firebase Storage's OnPausedListener. Each time the upload pauses,
 * onPaused passes the snapshot to the function and drops its Unit result.
 */
package upload;

import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.UploadTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** An upload pause listener that hands the snapshot to a function. */
public final class PauseListenerAdapter implements OnPausedListener<UploadTask.TaskSnapshot> {
    private final Function1<UploadTask.TaskSnapshot, Unit> function;

    public PauseListenerAdapter(Function1<UploadTask.TaskSnapshot, Unit> function) {
        this.function = function;
    }

    @Override
    public void onPaused(UploadTask.TaskSnapshot snapshot) {
        function.invoke(snapshot);
    }
}
