/*
 * Keeps typed key-value settings in Prefs, with an in-memory HashMap in front of them. Reads check
 * the map first. On a miss they read Prefs and cache whatever they return. Writes go to Prefs
 * through ensureEditor, put and applyAsync, then into the map, so the map holds the last value
 * written through this class. When onStop runs, a fixed set of keys is copied from Prefs into the
 * map. The stored A/B test user and the result of isUpgraded are then passed to ABTest.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.application.SecurityApplication;

import java.util.HashMap;

public class ConfigManager extends StartStopController {
    private Prefs prefs;
    private Context context;
    /**
     * Mirrors the key_ab_test_user setting. It stays "" until loadCache or setAbTestUser assigns
     * it, and it is never null after either.
     */
    private String abTestUser = "";
    /**
     * Maps a key to a boxed Integer, Long, String or Boolean. The first read or write fixes the
     * type for that key, and the other getters cast blindly. For example,
     * key_boost_ram_as_junk_enable is cached as the String "false", so getBoolean on it would
     * throw ClassCastException.
     */
    private HashMap cache = new HashMap();

    public ConfigManager(Context context) {
        this.context = context;
        this.prefs = Prefs.open(this.context);
    }

    // True when the stored version code is older than the installed one
    public boolean isUpgraded() {
        // Goes through the cache-backed getInt, so a value written by an earlier call to this
        // method is seen at once.
        int oldVersionCode = getInt("key_statistics_zspeed_old_version_code", 0);
        int versionCode = AppInfo.getVersionCode(this.context);
        // Stores the installed version only when it differs, so this method also records the
        // launch. A second call in the same run sees equal codes and returns false.
        if (oldVersionCode != versionCode) {
            putInt("key_statistics_zspeed_old_version_code", versionCode);
        }
        // A stored 0 means no earlier record: it is replaced by versionCode, so the comparison
        // becomes 5 > 5 and the result is false on a first install. With 5 stored and 6 installed,
        // 6 >= 2 and 6 > 5 give true. Version codes below 2 always give false.
        return versionCode >= 2 && versionCode > (oldVersionCode == 0 ? versionCode : oldVersionCode);
    }

    /**
     * Overwrites any cached entries for these keys with the values now in Prefs. The defaults
     * apply when a key is absent: the first-time flags default to true, and the pop-up interval
     * defaults to 86400000 ms, which is one day.
     */
    private void loadCache() {
        abTestUser = prefs.getString("key_ab_test_user", "");
        cache.put("key_ab_test_user", abTestUser);
        cache.put("key_boost_protect_last_boost_time", prefs.getLong("key_boost_protect_last_boost_time", 0L));
        cache.put("key_junk_protect_last_junk_time", prefs.getLong("key_junk_protect_last_junk_time", 0L));
        cache.put("key_first_time_scan_virus", prefs.getBoolean("key_first_time_scan_virus", true));
        cache.put("key_first_time_found_virus", prefs.getBoolean("key_first_time_found_virus", true));
        cache.put("key_first_time_scan_browser", prefs.getBoolean("key_first_time_scan_browser", true));
        cache.put("key_agree_privacy", prefs.getBoolean("key_agree_privacy", false));
        cache.put("key_data_base_upgraded", prefs.getBoolean("key_data_base_upgraded", false));
        cache.put("key_first_start_app_time", prefs.getLong("key_first_start_app_time", 0L));
        int refuseCount = prefs.getInt("refuse_au_root_count", 0);
        cache.put("refuse_au_root_count", Integer.valueOf(refuseCount));

        String uploadDate = prefs.getString("date_upload_main_pv_statistics", "");
        cache.put("date_upload_main_pv_statistics", uploadDate);
        cache.put("key_daily_auto_start_pop_time", prefs.getLong("key_daily_auto_start_pop_time", 0L));
        cache.put("key_daily_auto_start_pop_time_interval", prefs.getLong("key_daily_auto_start_pop_time_interval", 86400000L));
        cache.put("main_screen_junk_file_pop_time", prefs.getLong("main_screen_junk_file_pop_time", 0L));
        cache.put("main_screen_junk_file_click_time", prefs.getLong("main_screen_junk_file_click_time", 0L));
        cache.put("main_screen_junk_file_deal_time", prefs.getLong("main_screen_junk_file_deal_time", 0L));
        cache.put("key_statistics_zspeed_old_version_code", prefs.getInt("key_statistics_zspeed_old_version_code", 0));
        cache.put("key_boost_ram_as_junk_enable", prefs.getString("key_boost_ram_as_junk_enable", "false"));
        cache.put("key_last_rate_data_refresh", prefs.getLong("key_last_rate_data_refresh", 0L));
        cache.put("key_first_boost_time", prefs.getLong("key_first_boost_time", 0L));
        cache.put("key_boost_or_open_one_day", prefs.getBoolean("key_boost_or_open_one_day", false));
        cache.put("key_boost_or_open_two_day", prefs.getBoolean("key_boost_or_open_two_day", false));
        cache.put("key_boost_or_open_three_day", prefs.getBoolean("key_boost_or_open_three_day", false));
        cache.put("key_rate_dialog_show_times", prefs.getInt("key_rate_dialog_show_times", 0));
        cache.put("key_rate_dialog_one_or_two_back", prefs.getBoolean("key_rate_dialog_one_or_two_back", false));
        cache.put("key_disable_app_nums", prefs.getInt("key_disable_app_nums", 0));
        cache.put("key_rate_notification_click", prefs.getBoolean("key_rate_notification_click", false));
        cache.put("key_rate_dialog_type", prefs.getInt("key_rate_dialog_type", 0));
        cache.put("key_rate_dialog_type_2_last_days", prefs.getInt("key_rate_dialog_type_2_last_days", 0));
        cache.put("key_rate_notification_delay", prefs.getInt("key_rate_notification_delay", 0));
        cache.put("key_rate_notification_times", prefs.getInt("key_rate_notification_times", 0));
        cache.put("key_whitelist_activity_used", prefs.getBoolean("key_whitelist_activity_used", false));
        cache.put("key_whitelist_dialog_used", prefs.getBoolean("key_whitelist_dialog_used", false));
        cache.put("key_remote_setting_str", prefs.getString("key_remote_setting_str", ""));
        cache.put("key_remote_request_code", prefs.getString("key_remote_request_code", "first_time"));
        cache.put("key_has_statistics_new_fb_sig", prefs.getBoolean("key_has_statistics_new_fb_sig", false));
        cache.put("key_first_lock_other_app_time", prefs.getLong("key_first_lock_other_app_time", 0L));
        cache.put("key_last_time_show_recommend_app_lock_banner_at_lock_page", prefs.getLong("key_last_time_show_recommend_app_lock_banner_at_lock_page", 0L));
        cache.put("key_is_first_time_show_usage_stats_permission_guide_dialog", prefs.getBoolean("key_is_first_time_show_usage_stats_permission_guide_dialog", true));
        cache.put("key_app_locker_function_entrance_new", prefs.getBoolean("key_app_locker_function_entrance_new", true));
        cache.put("key_first_enter_home_guide", prefs.getBoolean("key_first_enter_home_guide", true));
    }

    /**
     * On a miss the value from Prefs, or defValue if the key is absent, is cached. Later calls
     * therefore ignore their own default: getInt("k", 3) on an absent key caches 3, and
     * getInt("k", 7) then returns 3.
     */
    public int getInt(String key, int defValue) {
        if (this.cache.containsKey(key)) {
            defValue = ((Integer) this.cache.get(key)).intValue();
        } else if (this.prefs != null) {
            defValue = this.prefs.getInt(key, defValue);
            this.cache.put(key, Integer.valueOf(defValue));
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        if (this.cache.containsKey(key)) {
            defValue = ((Long) this.cache.get(key)).longValue();
        } else if (this.prefs != null) {
            defValue = this.prefs.getLong(key, defValue);
            this.cache.put(key, Long.valueOf(defValue));
        }
        return defValue;
    }

    /**
     * A key cached through putString(key, null) is present with a null value, so this returns null
     * rather than defValue.
     */
    public String getString(String key, String defValue) {
        String value;
        if (this.cache.containsKey(key)) {
            value = (String) this.cache.get(key);
        } else if (this.prefs != null) {
            value = this.prefs.getString(key, defValue);
            this.cache.put(key, value);
        } else {
            value = defValue;
        }
        return value;
    }

    @Override
    public void onBegin() {
        // Only posts a new AppEventListener to the application; no settings are touched here.
        SecurityApplication.postEvent(new AppEventListener());
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onStop() {
        // The cache must be filled before ABTest.init so that abTestUser holds the persisted user.
        // isUpgraded also writes the current version code as a side effect.
        loadCache();
        ABTest.getInstance().init(this.abTestUser, isUpgraded());
    }

    /**
     * Dropping the cache entry makes the next getter read Prefs again and cache that result or the
     * default.
     */
    public void remove(String key) {
        this.prefs.ensureEditor();
        this.prefs.remove(key);
        this.prefs.applyAsync();
        this.cache.remove(key);
    }

    public void putInt(String key, int value) {
        // The editor must exist before the put. The cache is updated after the write is queued, so
        // later getters return the new value without waiting for Prefs.
        this.prefs.ensureEditor();
        this.prefs.putInt(key, value);
        this.prefs.applyAsync();
        this.cache.put(key, Integer.valueOf(value));
    }

    public void putLong(String key, long value) {
        this.prefs.ensureEditor();
        this.prefs.putLong(key, value);
        this.prefs.applyAsync();
        this.cache.put(key, Long.valueOf(value));
    }

    public void putString(String key, String value) {
        this.prefs.ensureEditor();
        this.prefs.putString(key, value);
        this.prefs.applyAsync();
        this.cache.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.prefs.ensureEditor();
        this.prefs.putBoolean(key, value);
        this.prefs.applyAsync();
        this.cache.put(key, Boolean.valueOf(value));
    }

    public void setAbTestUser(String user) {
        // Writes unless both values are null, or the current user is non-empty and equal to the
        // new one. If the current user is "" and the new one is also "", "" is rewritten. If the
        // current user is "a" and the new one is null, the user becomes "".
        if (((this.abTestUser != null) || (user != null)) && ((TextUtils.isEmpty(this.abTestUser)) || (!this.abTestUser.equals(user)))) {
            this.abTestUser = user;
            // Null is normalised to "", so abTestUser and the stored value are never null after
            // this method.
            if (this.abTestUser == null)
                this.abTestUser = "";
            putString("key_ab_test_user", this.abTestUser);
        }
    }

    /**
     * Follows the same cache-then-Prefs rule as getInt, including caching the first default seen
     * for an absent key.
     */
    public boolean getBoolean(String key, boolean defValue) {
        if (this.cache.containsKey(key)) {
            defValue = ((Boolean) this.cache.get(key)).booleanValue();
        } else if (this.prefs != null) {
            defValue = this.prefs.getBoolean(key, defValue);
            this.cache.put(key, Boolean.valueOf(defValue));
        }
        return defValue;
    }
}
