package unnamed;

import android.os.Environment;

/**
 * Settings of the crash and feedback reports: the app's report key, extra data added to every
 * crash report, and the folder the crash logs are written to (ends with '/').
 */
public class ReportConfig {
    private static ReportConfig instance;

    public String reportKey;
    public String customData;
    public String crashLogDir;

    private ReportConfig() {
        if (ResourcePaths.appContext != null) {
            crashLogDir = ResourcePaths.appContext.getFilesDir().getPath() + "/crash/";
        } else {
            crashLogDir = Environment.getExternalStorageDirectory().getPath() + "/elrevex/crash/";
        }
    }

    public static synchronized ReportConfig getInstance() {
        if (instance == null) {
            instance = new ReportConfig();
        }
        return instance;
    }
}
