package unnamed;

import android.util.Log;

/**
 * Debug output of the attribution library; the dev key is masked in every line.
 */
public final class DebugLog {
    private static final String TAG = "AppsFlyer_3.0";
    private static String key;

    private DebugLog() {
    }

    public static synchronized void setKey(String devKey) {
        key = devKey;
    }

    public static synchronized void print(String message) {
        if (message == null) {
            return;
        }
        if (key != null && key.length() > 0) {
            message = message.replace(key, "<dev key>");
        }
        Log.d(TAG, message);
    }
}
