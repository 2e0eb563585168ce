package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The result of the last main scan and the security level the screens show for it, kept in
 * SharedPreferences so it outlives the process. Levels: 0 safe, 1 suspicious, 2 danger.
 */
public class AppConfig {
    private static final String PREFS = "app_config";
    private static final String KEY_VIRUS_COUNT = "virus_count";
    private static final String KEY_PRIVACY_COUNT = "privacy_count";
    private static final String KEY_PRIVACY_LEVEL = "privacy_level";
    private static final String KEY_JUNK_SIZE = "junk_size";
    private static final String KEY_JUNK_CARD_STATE = "junk_card_state";
    private static final String KEY_APP_LOCK_VISITED = "app_lock_visited";
    private static final String KEY_SCAN_COUNT = "scan_count";

    private static AppConfig instance;

    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppConfig(context);
    }

    /**
     * Null until init has run (main process start).
     */
    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Found viruses mean danger; privacy traces, or junk whose card is still open, mean suspicious.
     */
    public int getSecurityLevel() {
        if (isVirusFound()) {
            return 2;
        }
        boolean junkOpen = prefs.getLong(KEY_JUNK_SIZE, 0L) > 0 && prefs.getInt(KEY_JUNK_CARD_STATE, 0) == 0;
        if (prefs.getInt(KEY_PRIVACY_COUNT, 0) > 0 || junkOpen) {
            return 1;
        }
        return 0;
    }

    public boolean isVirusFound() {
        return prefs.getInt(KEY_VIRUS_COUNT, 0) > 0;
    }

    /**
     * Risks: the viruses plus the kinds of privacy traces found.
     */
    public int getDangerCount() {
        return prefs.getInt(KEY_VIRUS_COUNT, 0) + prefs.getInt(KEY_PRIVACY_LEVEL, 0);
    }

    /**
     * Suspicious issues: the kinds of privacy traces found, plus open junk as one issue.
     */
    public int getSuspiciousCount() {
        boolean junkOpen = prefs.getLong(KEY_JUNK_SIZE, 0L) > 0 && prefs.getInt(KEY_JUNK_CARD_STATE, 0) == 0;
        return prefs.getInt(KEY_PRIVACY_LEVEL, 0) + (junkOpen ? 1 : 0);
    }

    public void setVirusCount(int count) {
        prefs.edit().putInt(KEY_VIRUS_COUNT, count).apply();
    }

    public void setPrivacyCount(int count) {
        prefs.edit().putInt(KEY_PRIVACY_COUNT, count).apply();
    }

    /**
     * The number of kinds of privacy traces found (browser history, search history).
     */
    public void setPrivacyLevel(int level) {
        prefs.edit().putInt(KEY_PRIVACY_LEVEL, level).apply();
    }

    public void setJunkSize(long size) {
        prefs.edit().putLong(KEY_JUNK_SIZE, size).apply();
    }

    /**
     * 0 while the junk card is open, 1 once it has been dealt with.
     */
    public void setJunkCardState(int state) {
        prefs.edit().putInt(KEY_JUNK_CARD_STATE, state).apply();
    }

    /**
     * Clears the last result when a new scan starts, or when the user has dismissed a threat.
     * Each reset counts one scan.
     */
    public void resetScanResult() {
        prefs.edit().putInt(KEY_VIRUS_COUNT, 0).putInt(KEY_PRIVACY_COUNT, 0).putInt(KEY_PRIVACY_LEVEL, 0)
                .putLong(KEY_JUNK_SIZE, 0L).putInt(KEY_JUNK_CARD_STATE, 0)
                .putInt(KEY_SCAN_COUNT, prefs.getInt(KEY_SCAN_COUNT, 0) + 1).apply();
    }

    public boolean isAppLockVisited() {
        return prefs.getBoolean(KEY_APP_LOCK_VISITED, false);
    }

    public void markAppLockVisited() {
        prefs.edit().putBoolean(KEY_APP_LOCK_VISITED, true).apply();
    }

    /**
     * Speed of the scan dial: 0 on the first scan, 1 on the second, 2 from then on.
     */
    public int getSpeedMode() {
        return Math.min(Math.max(prefs.getInt(KEY_SCAN_COUNT, 0) - 1, 0), 2);
    }
}
