/*
 * Each time an activity resumes, its fully qualified class name is handed to StatisticsReporter.
 * The other callbacks do nothing, so pausing, stopping or destroying a screen leaves the name on
 * the last resumed screen until another one resumes.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import co.zalderia.app.stat.module.StatisticsReporter;

/** Activity callbacks of the main process: the screen in front names the stats' current page. */
public class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, including a return to an already created screen.
        StatisticsReporter.setActivityName(activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
