package unnamed;

import android.content.Context;

/**
 * Main-process start step for the modules that watch the system: the app-lock install monitor.
 */
public class ModuleInitializer {
    public static void init(Context context) {
        InstallMonitorDialog.getInstance();
    }
}
