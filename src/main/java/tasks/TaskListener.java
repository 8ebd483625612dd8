package tasks;

import com.google.android.gms.tasks.Task;

/** Runs on a task's result and gives the next task. */
public interface TaskListener {
    Task prepareAuth(Object result);
}
