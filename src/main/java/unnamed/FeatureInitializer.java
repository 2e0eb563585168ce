package unnamed;

import android.content.Context;

/**
 * Main-process start step for the background features: the automatic privacy scan.
 */
public class FeatureInitializer {
    public static void init(Context context) {
        PrivacyAlarmManager.getInstance().register();
    }
}
