package component;

import android.content.Context;

/**
 * A module's life in the app component: attachContext, then onCreate when the component
 * initializes; onSave when memory runs low; onDestroy when the component is released.
 */
public interface Lifecycle {
    void attachContext(Context context);

    void onCreate();

    void onDestroy();

    void onSave();
}
