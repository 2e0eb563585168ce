package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Files and values the feedback module keeps between reports: the last title (e-mail or note)
 * the user typed, and the app log file attached to a report.
 */
public final class LogFileHelper {
    private static final String PREFS = "feedback_module";
    private static final String KEY_LAST_TITLE = "last_title";

    public static String readLastTitle(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_TITLE, null);
    }

    public static void saveLastTitle(Context context, String title) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_TITLE, title).apply();
    }

    public static String getLogFilePath(Context context) {
        return new File(context.getFilesDir(), "feedback_log.txt").getPath();
    }
}
