package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings and state of the attribution library (dev key, user id, switches such as
 * collectIMEI or useHttpFallback, the install referrer) as a key/value store.
 */
public class AppsFlyerProperties {
    private static final String PREFS_NAME = "appsflyer-data";

    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    private final Map<String, Object> properties = new HashMap<String, Object>();
    private String referrer;
    private boolean receiverCalled;
    private boolean launchCalled;

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public synchronized void set(String key, String value) {
        properties.put(key, value);
    }

    public synchronized String getString(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public synchronized void setBoolean(String key, boolean value) {
        properties.put(key, Boolean.valueOf(value));
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = properties.get(key);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value.toString());
    }

    public synchronized int getInt(String key, int defaultValue) {
        Object value = properties.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public synchronized String[] getStringArray(String key) {
        Object value = properties.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    /** The install referrer: the one received in this process, else the one saved earlier. */
    public synchronized String getReferrer(Context context) {
        if (referrer != null) {
            return referrer;
        }
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("referrer", null);
    }

    public synchronized void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public boolean isLogDisabled() {
        return getBoolean("disableLogs", false);
    }

    public synchronized void markReceiverCalled() {
        receiverCalled = true;
    }

    public synchronized void markLaunchCalled() {
        launchCalled = true;
    }

    /** Whether the app launch was tracked in this process, so a later referrer is sent at once. */
    public synchronized boolean isLaunchCalled() {
        return launchCalled;
    }

    /**
     * Ends the session's hold on the referrer: later reads take the saved one again.
     */
    public synchronized void clearSession() {
        referrer = null;
    }
}
