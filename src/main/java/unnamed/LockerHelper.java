package unnamed;

import android.content.Context;

/**
 * Bookkeeping of the lock screen shown over other apps: when another app was first locked, and
 * the clicks on the app-lock recommendation icon (it hides once clicked).
 */
public class LockerHelper {
    public static void init() {
        ConfigManager config = AppComponents.getInstance().getConfigManager();
        if (config.getLong("key_first_lock_other_app_time", 0L) == 0L) {
            config.putLong("key_first_lock_other_app_time", System.currentTimeMillis());
        }
    }

    public static boolean isRecommendIconHidden(Context context) {
        return AppComponents.getInstance().getConfigManager().getInt("key_recommend_icon_click_count", 0) > 0;
    }

    public static void recordRecommendClick(Context context, int count) {
        ConfigManager config = AppComponents.getInstance().getConfigManager();
        config.putInt("key_recommend_icon_click_count", config.getInt("key_recommend_icon_click_count", 0) + count);
    }
}
