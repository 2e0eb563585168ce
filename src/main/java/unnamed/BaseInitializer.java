package unnamed;

import android.content.Context;

/**
 * First start step of the main process: records the time of the first start
 * (key_first_start_app_time), which the charge locker and the ads take as the install time.
 */
public class BaseInitializer {
    public static void init(Context context) {
        Prefs prefs = Prefs.open(context);
        if (prefs.getLong("key_first_start_app_time", 0L) == 0L) {
            prefs.putLong("key_first_start_app_time", System.currentTimeMillis());
            prefs.commit();
        }
    }
}
