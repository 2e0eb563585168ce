/*
 * Listens to notifications posted on the device. For packages the user has selected, it cancels
 * the original and posts this app's own replacement, which shows only the source app's icon,
 * label, a count and the time. The replacement copies the original's intents, sound, vibration,
 * lights, priority and grouping, so tapping it behaves like the original. Replacement ids come
 * from a per-package id supplied by PrivacyNotificationManager, plus 900 for ordinary
 * notifications or 1900 for group summaries. The running count is read back from the active
 * notifications under those ids. Each bind also sends GuardService command 9.
 */
package com.elrevex.security.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.elrevex.security.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.PrivacyNotificationManager;
import unnamed.StatusBarHelper;
import unnamed.SystemUtils;

@TargetApi(18)
public class NotificationService extends NotificationListenerService {
    private Context appContext;
    private NotificationManager notificationManager;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }

        // Ongoing notifications, this app's own, and everything while the feature is switched off
        // are left untouched.
        if (sbn.isOngoing()) {
            return;
        }

        // Without this check, the replacements this service posts would be intercepted again in a
        // loop.
        if (getPackageName().equals(sbn.getPackageName())) {
            return;
        }

        if (!PrivacyNotificationManager.getInstance().isEnabled()) {
            return;
        }

        // Any exception from cancelling or building the replacement is printed and swallowed, so a
        // single notification cannot stop the listener.
        try {
            String packageName = sbn.getPackageName();

            if (!PrivacyNotificationManager.getInstance().isPackageEnabled(packageName)) {
                return;
            }

            // The original is cancelled before the replacement is posted, so the user sees only
            // the replacement.
            cancelSourceNotification(sbn);
            int oldNotifyId = PrivacyNotificationManager.getInstance().getNotifyId(packageName);
            showPrivacyNotification(sbn, oldNotifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @SuppressLint("NewApi")
    private void cancelSourceNotification(StatusBarNotification sbn) {
        // API 21 and later cancel by key; older releases cancel by package, tag and id.
        if (Build.VERSION.SDK_INT >= 21) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind sends command 9, which stops GuardService's helper if one was started.
        appContext.startService(GuardService.newCommandIntent(appContext, 9, null));
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        notificationManager =
                (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
        // The result is discarded; the call only creates the manager before the first notification
        // arrives.
        PrivacyNotificationManager.getInstance();
    }

    /**
     * Scans the active notifications for one from this app whose id is id+900 or id+1900, and
     * returns its number, or 0 if none matches. The first match in list order wins. For example,
     * per-package id 5 matches 905 or 1905.
     */
    public int getNotificationNumber(int id) {
        int number = 0;
        for (StatusBarNotification sbn : getActiveNotifications()) {
            if (sbn.getPackageName().equals(appContext.getPackageName()) &&
                    sbn.getId() == id + 900) {
                number = sbn.getNotification().number;
                break;
            } else if (sbn.getPackageName().equals(appContext.getPackageName()) &&
                    sbn.getId() == id + 1900) {
                number = sbn.getNotification().number;
                break;
            }
        }
        return number;
    }

    public void showPrivacyNotification(StatusBarNotification sbn, int id) {
        String packageName = appContext.getPackageName();
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.notification_privacy);
        if (StatusBarHelper.getTextColor() == Color.BLACK) {
            remoteViews.setTextColor(R.id.tv_title, appContext.getResources().getColor(R.color.common_dialog_title));
            remoteViews.setTextColor(R.id.tv_desc, appContext.getResources().getColor(R.color.common_dialog_title));
            remoteViews.setTextColor(R.id.tv_time, appContext.getResources().getColor(R.color.common_dialog_title));
        } else {
            remoteViews.setTextColor(R.id.tv_title, appContext.getResources().getColor(R.color.white));
            remoteViews.setTextColor(R.id.tv_desc, appContext.getResources().getColor(R.color.white));
            remoteViews.setTextColor(R.id.tv_time, appContext.getResources().getColor(R.color.white));
        }
        remoteViews.setImageViewBitmap(R.id.iv_icon, SystemUtils.getPackageIconBitmap(appContext, sbn.getPackageName()));
        remoteViews.setTextViewText(R.id.tv_title, SystemUtils.getPackageLabel(appContext,
                sbn.getPackageName()));
        // The count grows by one per intercepted notification. With no replacement showing, 0+1
        // gives 1 and the single text; a replacement showing 2 makes this one 3 and selects the
        // multi text with the count.
        int number = getNotificationNumber(id) + 1;
        if (number > 1) {
            remoteViews.setTextViewText(R.id.tv_desc, appContext.getString(R.string.notification_replace_multi_text, number));
        } else {
            remoteViews.setTextViewText(R.id.tv_desc, appContext.getString(R.string.notification_replace_text));
        }
        Date date = new Date(sbn.getNotification().when);
        // The time comes from the original's when field, formatted as hours and minutes in the
        // default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        remoteViews.setTextViewText(R.id.tv_time, format.format(date));
        Notification.Builder builder = new Notification.Builder(appContext);
        // From API 26 a notification needs a channel. Creating the same channel id again does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("privacy_notification",
                    appContext.getString(R.string.notification_channel_privacy), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("privacy_notification");
        }
        builder.setAutoCancel(true).setOnlyAlertOnce(
                (sbn.getNotification().flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setSmallIcon(R.drawable.notification_privacy_statusbar_icon)
                .setContent(remoteViews);
        // On API 23 and later, the original's small icon overrides the one set just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon(sbn.getNotification().getSmallIcon());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setLocalOnly(
                    (sbn.getNotification().flags & Notification.FLAG_LOCAL_ONLY) != 0);
            if (sbn.getNotification().getGroup() != null) {
                builder.setGroup(sbn.getNotification().getGroup());
            }
            if ((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                builder.setGroupSummary(true);
            }
        }
        // Fields are copied after building so they override the builder's values, and the copied
        // contentIntent makes a tap open what the original would have opened.
        Notification privacy = builder.getNotification();
        privacy.contentIntent = sbn.getNotification().contentIntent;
        privacy.deleteIntent = sbn.getNotification().deleteIntent;
        privacy.fullScreenIntent = sbn.getNotification().fullScreenIntent;
        privacy.defaults = sbn.getNotification().defaults;
        privacy.ledARGB = sbn.getNotification().ledARGB;
        privacy.ledOffMS = sbn.getNotification().ledOffMS;
        privacy.ledOnMS = sbn.getNotification().ledOnMS;
        privacy.sound = sbn.getNotification().sound;
        privacy.vibrate = sbn.getNotification().vibrate;
        privacy.when = sbn.getNotification().when;
        privacy.audioStreamType = sbn.getNotification().audioStreamType;
        privacy.priority = sbn.getNotification().priority;
        // Storing the count here is what lets getNotificationNumber read it back for the next
        // notification.
        privacy.number = number;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            privacy.visibility = sbn.getNotification().visibility;
            privacy.audioAttributes = sbn.getNotification().audioAttributes;
            privacy.category = sbn.getNotification().category;
        }

        // Group summaries use a separate id range and replace the previous summary
        if ((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            notificationManager.cancel(id + 1900);
            notificationManager.notify(id + 1900, privacy);
        } else {
            // Ordinary notifications from one package share id+900, so each new replacement
            // updates the previous one instead of stacking.
            notificationManager.notify(id + 900, privacy);
        }
    }

}
