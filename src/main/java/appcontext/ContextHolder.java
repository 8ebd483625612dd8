package appcontext;

import com.belvetec.ang.AngApplication;

/** The app-wide Context, for code that has none of its own. */
public class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();
    public android.content.Context context;

    public static ContextHolder getInstance() {
        instance.context = AngApplication.application;
        return instance;
    }
}
