package unnamed;

import android.database.Cursor;

/**
 * The user settings: the keys and defaults of SettingsStore, loaded from and saved to the
 * "settings" table of AppStore. Every setter stores its value at once.
 */
public class AppSettings extends SettingsStore {
    private final AppStore store;

    public AppSettings(AppStore store) {
        this.store = store;
        Cursor cursor = null;
        try {
            cursor = store.getSettings();
            loadFromCursor(cursor, "settings");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void save(String key, String value) {
        putValue(key, value);
        store.saveSetting(key, value);
    }

    private void save(String key, boolean value) {
        save(key, String.valueOf(value));
    }

    public boolean isRealTimeProtectionEnabled() {
        return isRealTimeProtection();
    }

    public void setRealTimeProtectionEnabled(boolean enabled) {
        save("real_time_protection", enabled);
    }

    public boolean isAdvancedProtectionEnabled() {
        return isAdvancedProtection();
    }

    public void setAdvancedProtectionEnabled(boolean enabled) {
        save("advanced_protection", enabled);
    }

    public boolean isBrowserHistoryEnabled() {
        return isBrowserHistory();
    }

    public void setBrowserHistoryEnabled(boolean enabled) {
        save("browser_history", enabled);
    }

    public boolean isSearchHistoryEnabled() {
        return isSearchHistory();
    }

    public void setSearchHistoryEnabled(boolean enabled) {
        save("search_history", enabled);
    }

    public boolean isClipboardContentEnabled() {
        return isClipboardContent();
    }

    public void setClipboardContentEnabled(boolean enabled) {
        save("clipboard_content", enabled);
    }

    public boolean isUserExperienceProgramEnabled() {
        return isUserExperienceProgram();
    }

    public void setUserExperienceProgramEnabled(boolean enabled) {
        save("key_user_experience_program", enabled);
    }

    public boolean isWifiStrangeEnabled() {
        return isWifiStrange();
    }

    public void setWifiStrangeEnabled(boolean enabled) {
        save("key_wifi_strange", enabled);
    }

    public boolean isWifiRiskEnabled() {
        return isWifiRisk();
    }

    public void setWifiRiskEnabled(boolean enabled) {
        save("key_wifi_risk", enabled);
    }

    public boolean isOngoingNotificationEnabled() {
        return isOngoingNotification();
    }

    public void setOngoingNotificationEnabled(boolean enabled) {
        save("key_ongoing_notification", enabled);
    }

    public boolean isChargeLockerEnabled() {
        return isCharge();
    }

    /**
     * Package name of the chosen skin (theme).
     */
    public String getSkinPackageName() {
        return getAppTheme();
    }

    /**
     * The language the user picked, or "" while the system language is followed.
     */
    public String getSavedLanguage() {
        return getUserLang();
    }

    public void saveLanguage(String language) {
        save("user_lang", language);
    }
}
