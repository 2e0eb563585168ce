package unnamed;

import android.content.Context;

import com.elrevex.security.R;

/**
 * Crash and error reporting of every process: for report type 1 (AppConstants.REPORT_TYPE) init
 * installs CrashHandler as the default handler of uncaught exceptions, which writes the crash
 * report and raises the notification that opens the crash report dialog. reportError sends a
 * non-fatal error report.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public static final int REPORT_BY_NOTIFICATION = 1;

    private Context context;

    public void init(Context context, int reportType) {
        this.context = context.getApplicationContext();
        // The crash notification's texts come from the feedback module's resources.
        ResourcePaths.init(this.context);
        if (reportType == REPORT_BY_NOTIFICATION) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.context, StatisticManager.getProductKey(context),
                    AppInfo.getChannel(context), context.getString(R.string.app_name), R.drawable.ic_launcher));
        }
    }

    public void reportError(String tag, String message) {
        if (context != null) {
            ReportSender.sendReport(context, AppInfo.getChannel(context), tag, "error", message);
        }
    }
}
