package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Settings of the memory clean. Deep clean force-stops apps through a root shell, so it needs both
 * the user's switch and a device with su.
 */
public class CleanConfig {

    /**
     * Which prompt led to the root request: 1 the lead question, 2 the pre-clean button (RootShell
     * reports it).
     */
    public static int rootPromptSource = 0;

    private static final String[] SU_DIRS = {"/system/xbin/", "/system/bin/", "/sbin/", "/su/bin/", "/vendor/bin/"};

    private final SharedPreferences prefs;

    public CleanConfig(Context context) {
        prefs = context.getSharedPreferences("clean_config", Context.MODE_PRIVATE);
    }

    public boolean isDeepCleanEnabled() {
        return prefs.getBoolean("deep_clean_enabled", false);
    }

    /**
     * True when an su binary is present in one of the usual places.
     */
    public boolean isDeepCleanAvailable() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
