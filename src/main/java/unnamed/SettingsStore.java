/*
 * Keeps settings in memory as strings keyed by name: the constructor seeds defaults,
 * loadFromCursor overwrites seeded keys from database rows, and typed setters and getters convert
 * with String.valueOf and Boolean.valueOf or Integer.valueOf. Boolean.valueOf yields true only for
 * "true" in any case, so empty or null values read as false. The integer getters throw
 * NumberFormatException for an empty, null or non-numeric value.
 */
package unnamed;

import android.database.Cursor;

import java.util.HashMap;

public class SettingsStore {

    /**
     * Raw map whose values are always stored as String; every getter casts the value back.
     */
    private final HashMap values = new HashMap();

    /**
     * "advanced_protection" is not seeded, so isAdvancedProtection reads false until its setter
     * runs, and loadFromCursor can never load it.
     */
    public SettingsStore() {
        values.put("real_time_protection", "false");
        values.put("ignore_list", "");
        values.put("browser_history", "true");
        values.put("search_history", "true");
        values.put("clipboard_content", "true");
        values.put("language", "");
        values.put("update", "");
        values.put("key_user_experience_program", "");
        values.put("user_lang", "");
        values.put("is_new_user", "true");
        values.put("key_app_theme", "com.elrevex.security.internal.classic");
        values.put("key_unlock_mode_number", "true");
        values.put("key_unlock_mode_pattern", "false");
        values.put("key_allow_brief_exit", "false");
        values.put("key_screen_off_lock", "false");
        // String.valueOf(0) stores "0", which getIgnorePasswordTimeType parses back to 0.
        values.put("key_applock_ignore_password_time_type", String.valueOf(0));
        values.put("key_charge", "true");
        values.put("key_wifi_strange", "false");
        values.put("key_wifi_risk", "false");
        values.put("key_times_to_shot_intruder", "2");
        values.put("key_intruder_is_on", "false");
        values.put("key_ongoing_notification", "false");
    }

    public void setIgnorePasswordTimeType(int type) {
        this.values.put("key_applock_ignore_password_time_type", String.valueOf(type));
    }

    /**
     * Reads the key from column 1 and the value from column 2 of each row; rows whose key was not
     * seeded are dropped, and a later row with the same key overwrites an earlier one. A null or
     * empty cursor changes nothing, and a null value read from a row replaces its default with
     * null. The cursor is left open, so closing it stays with the caller.
     */
    public void loadFromCursor(Cursor cursor, String table) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String key = cursor.getString(1);
                String value = cursor.getString(2);
                if (this.values.containsKey(key)) {
                    this.values.put(key, value);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Unlike loadFromCursor, this adds any key, including ones that were never seeded.
     */
    public void putValue(String key, String value) {
        this.values.put(key, value);
    }

    public void setRealTimeProtection(boolean isRealTime) {
        this.values.put("real_time_protection", String.valueOf(isRealTime));
    }

    public boolean isRealTimeProtection() {
        return Boolean.valueOf((String) this.values.get("real_time_protection")).booleanValue();
    }

    /**
     * True both when the key is absent and when it maps to null.
     */
    public boolean isMissing(String key) {
        return this.values.get(key) == null;
    }

    public void setIntruderShotCount(int shotCount) {
        this.values.put("key_times_to_shot_intruder", String.valueOf(shotCount));
    }

    public void setUserLang(String lang) {
        this.values.put("user_lang", lang);
    }

    public void setAdvancedProtection(boolean isAdvanced) {
        this.values.put("advanced_protection", String.valueOf(isAdvanced));
    }

    public boolean isAdvancedProtection() {
        return Boolean.valueOf((String) this.values.get("advanced_protection")).booleanValue();
    }

    public void setBrowserHistory(boolean isBrowserHistory) {
        this.values.put("browser_history", String.valueOf(isBrowserHistory));
    }

    public boolean isBrowserHistory() {
        return Boolean.valueOf((String) this.values.get("browser_history")).booleanValue();
    }

    public void setSearchHistory(boolean isSearchHistory) {
        this.values.put("search_history", String.valueOf(isSearchHistory));
    }

    public boolean isSearchHistory() {
        return Boolean.valueOf((String) this.values.get("search_history")).booleanValue();
    }

    public void setClipboardContent(boolean isClipboardContent) {
        this.values.put("clipboard_content", String.valueOf(isClipboardContent));
    }

    public boolean isClipboardContent() {
        return Boolean.valueOf((String) this.values.get("clipboard_content")).booleanValue();
    }

    public void setUserExperienceProgram(boolean isUserExperienceProgram) {
        this.values.put("key_user_experience_program", String.valueOf(isUserExperienceProgram));
    }

    public boolean isUserExperienceProgram() {
        return Boolean.valueOf((String) this.values.get("key_user_experience_program")).booleanValue();
    }

    public void setUnlockModeNumber(boolean isNumber) {
        this.values.put("key_unlock_mode_number", String.valueOf(isNumber));
    }

    /**
     * Reads true from the default until markNotNew or a loaded row stores something else.
     */
    public boolean isNewUser() {
        return Boolean.valueOf((String) this.values.get("is_new_user")).booleanValue();
    }

    public void markNotNew() {
        this.values.put("is_new_user", "false");
    }

    public void setUnlockModePattern(boolean isPattern) {
        this.values.put("key_unlock_mode_pattern", String.valueOf(isPattern));
    }

    public String getAppTheme() {
        return (String) this.values.get("key_app_theme");
    }

    public void setScreenOffLock(boolean lock) {
        this.values.put("key_screen_off_lock", String.valueOf(lock));
    }

    public void setWifiStrange(boolean strange) {
        this.values.put("key_wifi_strange", String.valueOf(strange));
    }

    public boolean isUnlockModeNumber() {
        return Boolean.valueOf((String) this.values.get("key_unlock_mode_number")).booleanValue();
    }

    public void setWifiRisk(boolean risk) {
        this.values.put("key_wifi_risk", String.valueOf(risk));
    }

    public boolean isUnlockModePattern() {
        return Boolean.valueOf((String) this.values.get("key_unlock_mode_pattern")).booleanValue();
    }

    public void setIntruderOn(boolean on) {
        this.values.put("key_intruder_is_on", String.valueOf(on));
    }

    public boolean isScreenOffLock() {
        return Boolean.valueOf((String) this.values.get("key_screen_off_lock")).booleanValue();
    }

    /**
     * Throws NumberFormatException if the stored value is not a whole number, for example "" or
     * null after a load.
     */
    public int getIgnorePasswordTimeType() {
        return Integer.valueOf((String) this.values.get("key_applock_ignore_password_time_type")).intValue();
    }

    public void setOngoingNotification(boolean isShow) {
        this.values.put("key_ongoing_notification", String.valueOf(isShow));
    }

    public String getUserLang() {
        return (String) this.values.get("user_lang");
    }

    /**
     * Returns false for a missing or null entry; otherwise parses the string, so the seeded "true"
     * gives true.
     */
    public boolean isCharge() {
        boolean result = false;
        if (!isMissing("key_charge")) {
            result = Boolean.valueOf((String) this.values.get("key_charge")).booleanValue();
        }
        return result;
    }

    public boolean isWifiStrange() {
        boolean result = false;
        if (!isMissing("key_wifi_strange")) {
            result = Boolean.valueOf((String) this.values.get("key_wifi_strange")).booleanValue();
        }
        return result;
    }

    public boolean isWifiRisk() {
        boolean result = false;
        if (!isMissing("key_wifi_risk")) {
            result = Boolean.valueOf((String) this.values.get("key_wifi_risk")).booleanValue();
        }
        return result;
    }

    public boolean isIntruderOn() {
        return Boolean.valueOf((String) this.values.get("key_intruder_is_on")).booleanValue();
    }

    /**
     * The seeded "2" parses to 2; a null or non-numeric value throws NumberFormatException.
     */
    public int getIntruderShotCount() {
        return Integer.valueOf((String) this.values.get("key_times_to_shot_intruder")).intValue();
    }

    /**
     * Same guard as isCharge: false when the key is missing or null, otherwise the parsed string.
     */
    public boolean isOngoingNotification() {
        boolean result = false;
        if (!isMissing("key_ongoing_notification")) {
            result = Boolean.valueOf((String) this.values.get("key_ongoing_notification")).booleanValue();
        }
        return result;
    }
}
