package tasks;

import com.google.android.gms.tasks.Task;

/** Runs when a task has finished, successful or not, and gives a result. */
public interface Completion {
    Object deleteCrashReport(Task task);
}
