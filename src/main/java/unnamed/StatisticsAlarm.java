/*
 * Keeps a once-a-day schedule with AlarmManager. The constructor registers a receiver for its own
 * broadcast action and arms a wakeup alarm 60 seconds out. Each time the alarm fires, the receiver
 * compares the stored last sync time with the current time. When a day has passed, it runs
 * syncStatistics, stores the new time and arms the next alarm a day later. Every branch re-arms
 * the alarm, so the cycle keeps going.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class StatisticsAlarm {
    private Context context;
    private AlarmManager am;
    private StatisticsAlarmReceiver receiver;

    public StatisticsAlarm(Context c) {
        context = c;
        am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alarm_manager_statistics_59");
        receiver = new StatisticsAlarmReceiver();
        c.registerReceiver(receiver, intentFilter);

        // The receiver builds its PendingIntent with the same action and request code 0, so it
        // matches this one and each set call replaces the earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, PendingIntent.getBroadcast(c, 0, new Intent("alarm_manager_statistics_59"), 0));
    }

    private long loadLastSyncTime() {
        // Stays -1 if the config read throws. The receiver then treats the day as elapsed, since
        // now minus -1 is past the threshold and -1 is not the zero "never synced" value.
        long time = -1;
        try {
            time = AppComponents.getInstance().getConfigManager().getLong("key_gp_last_statistics_sync_time", 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    private void saveLastSyncTime(long time) {
        try {
            AppComponents.getInstance().getConfigManager().putLong("key_gp_last_statistics_sync_time", time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up billing and disposes it as soon as the inventory callback arrives.
     */
    private void syncStatistics(Context context) {
        AppBillingManager.getInstance().setup(
                context,
                new AppBillingManager.InventoryCallback() {
                    @Override
                    public void onInventoryReady(Inventory inv) {
                        AppBillingManager.getInstance().dispose();
                    }
                });
    }

    class StatisticsAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("alarm_manager_statistics_59")) {
                long now = System.currentTimeMillis();
                long lastSyncTime = loadLastSyncTime();
                // 1000*60*60*24 is 86,400,000 ms, one day, and fits in an int. Zero means no time
                // is stored yet, which the second branch handles. Example: last sync at T and the
                // alarm fires at T+10h, so the else branch re-arms for T+24h.
                boolean isReached = lastSyncTime != 0 && (now - lastSyncTime >= 1000 * 60 * 60 * 24);
                Intent alarmIntent = new Intent("alarm_manager_statistics_59");
                PendingIntent pi = PendingIntent.getBroadcast(StatisticsAlarm.this.context, 0, alarmIntent, 0);

                if (isReached) {
                    syncStatistics(StatisticsAlarm.this.context);
                    saveLastSyncTime(now);
                    am.set(AlarmManager.RTC_WAKEUP, now + 1000 * 60 * 60 * 24, pi);
                } else if (lastSyncTime == 0) {
                    saveLastSyncTime(now);
                    am.set(AlarmManager.RTC_WAKEUP, now + 1000 * 60 * 60 * 24, pi);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, lastSyncTime + 1000 * 60 * 60 * 24, pi);
                }
            }
        }
    }
}
