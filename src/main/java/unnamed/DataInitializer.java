package unnamed;

import android.content.Context;

/**
 * Main-process start step for the data the app syncs: the daily statistics alarm.
 */
public class DataInitializer {
    public static void init(Context context) {
        new StatisticsAlarm(context);
    }
}
