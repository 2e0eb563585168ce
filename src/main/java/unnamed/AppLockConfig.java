package unnamed;

import com.elrevex.security.application.SecurityApplication;

/**
 * The app-lock settings: unlock mode (1 = number, 2 = pattern), brief-exit time, relock after
 * screen off, intruder photo switch and its wrong-attempt count. They live in the user settings
 * (AppSettings, table "settings"); every change is saved at once and posts SettingChangedEvent.
 */
public class AppLockConfig {
    /**
     * Brief-exit codes 0..7: off, 15 s, 30 s, 1, 3, 5, 10 and 30 min.
     */
    private static final long[] BRIEF_EXIT_MILLIS = {
            0L, 15000L, 30000L, 60000L, 180000L, 300000L, 600000L, 1800000L
    };

    private static AppLockConfig instance;

    public static synchronized AppLockConfig getInstance() {
        if (instance == null) {
            instance = new AppLockConfig();
        }
        return instance;
    }

    private AppLockConfig() {
    }

    private AppSettings settings() {
        return AppComponents.getInstance().getSettings();
    }

    private ConfigManager config() {
        return AppComponents.getInstance().getConfigManager();
    }

    private void save(String key, String value) {
        settings().putValue(key, value);
        AppComponents.getInstance().getAppStore().saveSetting(key, value);
    }

    private void changed() {
        SecurityApplication.postEvent(new SettingChangedEvent());
    }

    public int getLockMode() {
        return settings().isUnlockModePattern() ? 2 : 1;
    }

    public void setLockMode(int mode) {
        save("key_unlock_mode_number", String.valueOf(mode == 1));
        save("key_unlock_mode_pattern", String.valueOf(mode == 2));
        changed();
    }

    public boolean isNumberPasswordEnabled() {
        return getLockMode() == 1;
    }

    public int getBriefExitTime() {
        return settings().getIgnorePasswordTimeType();
    }

    public void setBriefExitTime(int type) {
        save("key_applock_ignore_password_time_type", String.valueOf(type));
        changed();
    }

    /**
     * The brief-exit window in milliseconds: how long an unlocked app stays unlocked after it
     * leaves the front. 0 when brief exit is off.
     */
    public long getShowInterval() {
        int type = getBriefExitTime();
        return (type >= 0 && type < BRIEF_EXIT_MILLIS.length) ? BRIEF_EXIT_MILLIS[type] : 0L;
    }

    public boolean isRelockScreenOn() {
        return settings().isScreenOffLock();
    }

    public void setRelockScreenOn(boolean on) {
        save("key_screen_off_lock", String.valueOf(on));
        changed();
    }

    public boolean isIntruderEnabled() {
        return settings().isIntruderOn();
    }

    public void setIntruderEnabled(boolean enabled) {
        save("key_intruder_is_on", String.valueOf(enabled));
        changed();
    }

    public int getIntruderWrongTimes() {
        return settings().getIntruderShotCount();
    }

    public void setIntruderWrongTimes(int times) {
        save("key_times_to_shot_intruder", String.valueOf(times));
        changed();
    }

    public boolean isCameraAccessAllowed() {
        return config().getBoolean("key_camera_access_allowed", false);
    }

    public void setCameraAccessAllowed(boolean allowed) {
        config().putBoolean("key_camera_access_allowed", allowed);
    }

    /**
     * Whether a newly installed app is offered for locking.
     */
    public boolean isInstallMonitorEnabled() {
        return config().getBoolean("key_install_monitor_enabled", true);
    }
}
