package crashreport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The crash reports' background executor. */
public class ExecutorHolder {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
