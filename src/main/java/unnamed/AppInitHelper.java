package unnamed;

import android.app.Application;

/**
 * Start step of every process, before the process is known: the shared worker threads.
 */
public class AppInitHelper {
    public static void init(Application application) {
        AsyncExecutor.init();
    }
}
