/*
 * Handles an uncaught exception by building a report from the stack trace text, collected device
 * data and any configured custom data. If ResourcePaths.initialized is false, the report is
 * written to a file and a notification is posted that opens the crash report dialog with that file
 * name. Otherwise the report is sent straight away along with the log file path. A failure while
 * reporting is printed and swallowed, and the finally block always ends the process, so control
 * never returns to the thread that crashed.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.sytadex.go.feedback.crash.CrashReportDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The id is derived from a fixed string, so each crash replaces the same notification instead
     * of adding another.
     */
    public static final int CRASH_NOTIFICATION_ID = "CrashReport".hashCode();
    private Context context;
    private String appKey;
    private String channel;
    private String appName;
    private int iconResId;

    public CrashHandler(Context context, String appKey, String channel, String appName, int iconResId) {
        // Only the application context is kept, because the handler may live for the whole
        // process.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.channel = channel;
        this.appName = appName;
        this.iconResId = iconResId;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // A null message is written as the text "null", because PrintWriter.append writes that
            // for a null sequence.
            printWriter.append(e.getMessage());
            e.printStackTrace(printWriter);
            Log.getStackTraceString(e);
            Throwable cause = e.getCause();
            // printStackTrace already includes "Caused by" sections, so each cause is also printed
            // again on its own after the full trace.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            String exception = writer.toString();
            Properties crashProperties = new Properties();
            crashProperties.put("stack_trace_key", exception);
            crashProperties.put("devicesData", ReportDeviceInfo.collect(context, appKey, channel).toString());

            String customData = ReportConfig.getInstance().customData;
            if (!TextUtils.isEmpty(customData)) {
                crashProperties.put("CustomData", customData);
            }

            // When the flag is false, the report is stored locally and the user is notified; when
            // it is true, the report is sent directly.
            if (!ResourcePaths.initialized) {
                String filesName = CrashLogWriter
                        .writeCrashReport(crashProperties);
                String notifTitle = String.format(FeedbackResources.getString("crash_notif_title"), appName);
                String notifTickerValue = String.format(FeedbackResources.getString("crash_notif_ticker_text"), appName);
                String contentText = FeedbackResources.getString("crash_notif_text");
                NotificationManager notifManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // A zero or negative icon id falls back to the platform error icon.
                int icon = iconResId > 0 ? iconResId : android.R.drawable.stat_notify_error;
                long when = System.currentTimeMillis();
                Notification.Builder builder = new Notification.Builder(context);
                // From API 26 a notification needs a channel; creating a channel with an id that
                // already exists does not add a second one.
                if (Build.VERSION.SDK_INT >= 26) {
                    notifManager.createNotificationChannel(new NotificationChannel("crash_report",
                            notifTitle, NotificationManager.IMPORTANCE_DEFAULT));
                    builder.setChannelId("crash_report");
                }
                Intent intent = new Intent(context, CrashReportDialog.class);
                intent.putExtra("extra_report_file_name", filesName);
                intent.putExtra("extra_report_channel", channel);
                intent.putExtra("extra_report_tag", e.getClass()
                        .getName());
                intent.putExtra("extra_report_app_name", appName);
                // The PendingIntent is immutable, so the extras set above are fixed when it is
                // created.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_IMMUTABLE);
                Notification notification = builder.setSmallIcon(icon).setTicker(notifTickerValue)
                        .setWhen(when).setContentTitle(notifTitle).setContentText(contentText)
                        .setContentIntent(pIntent).build();
                notifManager.notify(CRASH_NOTIFICATION_ID, notification);
            } else {
                String fileName = LogFileHelper.getLogFilePath(context);
                ReportSender.send(context, channel, e.getClass().getName(),
                        fileName, crashProperties.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            e.printStackTrace();
            // The process is killed first, and System.exit(10) runs only if the kill has not taken
            // effect yet.
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}
