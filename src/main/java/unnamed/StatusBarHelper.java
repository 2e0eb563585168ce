package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

import com.elrevex.security.MainActivity;
import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.wifi.WifiScanActivity;

/**
 * The ongoing notification ("quick tools in the notification bar"), shown while the setting is
 * on: a tap opens the home screen, its actions start a scan or the Wi-Fi check. Every target
 * gets the extra "ongoing-notification". Also tells the text colour of the system notifications.
 */
public class StatusBarHelper {
    public static final int NOTIFICATION_ID = 0x5354; // "ST"
    private static final String CHANNEL_ID = "ongoing_notification";

    private static StatusBarHelper instance;
    private static Integer textColor;

    public static synchronized StatusBarHelper getInstance() {
        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }

    private static NotificationManager manager() {
        return (NotificationManager) SecurityApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows or updates the notification when the setting is on, removes it otherwise.
     */
    public void refresh() {
        if (AppComponents.getInstance().getSettings().isOngoingNotificationEnabled()) {
            manager().notify(NOTIFICATION_ID, build(SecurityApplication.getAppContext()));
        } else {
            manager().cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Builds the notification again from scratch after it was removed or the system theme changed.
     */
    public void restore() {
        textColor = null;
        manager().cancel(NOTIFICATION_ID);
        refresh();
    }

    /**
     * The title colour of the system notification style, e.g. Color.BLACK on a light shade.
     */
    public static int getTextColor() {
        if (textColor == null) {
            TypedArray array = SecurityApplication.getAppContext().obtainStyledAttributes(
                    android.R.style.TextAppearance_Material_Notification_Title, new int[]{android.R.attr.textColor});
            textColor = array.getColor(0, Color.BLACK);
            array.recycle();
        }
        return textColor;
    }

    private Notification build(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= 26) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.ongoing_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        Intent home = new Intent(context, MainActivity.class).putExtra("ongoing-notification", true);
        Intent scan = new Intent(context, MainActivity.class).putExtra("ongoing-notification", true)
                .putExtra("scan-virus", true);
        Intent wifi = new Intent(context, WifiScanActivity.class).putExtra("ongoing-notification", true);
        return builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.ongoing_notification_text))
                .setOngoing(true)
                .setContentIntent(activity(context, 1, home))
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.ongoing_notification_scan), activity(context, 2, scan)).build())
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.ongoing_notification_wifi), activity(context, 3, wifi)).build())
                .build();
    }

    private static PendingIntent activity(Context context, int requestCode, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
