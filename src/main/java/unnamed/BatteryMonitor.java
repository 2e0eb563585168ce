package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the battery (ACTION_BATTERY_CHANGED): its level in percent, whether it is charging, and
 * how fast it charges (minutes per percent, measured between two level steps while charging and
 * kept in the charge-locker preferences). Listeners hear every level change.
 */
public class BatteryMonitor {

    /** Charging speed assumed until one step has been measured. */
    private static final float DEFAULT_MINUTES_PER_PERCENT = 2f;

    public interface BatteryListener {
        void onLevelChanged(int level);
    }

    private static BatteryMonitor instance;

    private final Context context;
    private final CopyOnWriteArrayList<BatteryListener> listeners = new CopyOnWriteArrayList<BatteryListener>();
    private int level;
    private boolean charging;
    private long lastStepTime;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    private BatteryMonitor(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent sticky = Build.VERSION.SDK_INT >= 33
                ? this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                : this.context.registerReceiver(receiver, filter);
        if (sticky != null) {
            update(sticky);
        }
    }

    public static synchronized BatteryMonitor getInstance(Context context) {
        // One monitor per application object.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BatteryMonitor(context);
        }
        return instance;
    }

    private void update(Intent intent) {
        int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        boolean nowCharging = plugged != 0 || status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        int newLevel = rawLevel < 0 || scale <= 0 ? level : rawLevel * 100 / scale;
        long now = SystemClock.elapsedRealtime();
        if (nowCharging && charging && newLevel == level + 1 && lastStepTime > 0) {
            // One percent gained while charging: remember how long it took.
            ChargeLockerManager manager = ChargeLockerManager.getInstance(context);
            if (manager != null) {
                manager.setOneMinuteTime(now - lastStepTime);
            }
        }
        if (newLevel != level || nowCharging != charging) {
            lastStepTime = nowCharging ? now : 0;
        }
        boolean changed = newLevel != level;
        level = newLevel;
        charging = nowCharging;
        if (changed) {
            for (BatteryListener listener : listeners) {
                listener.onLevelChanged(level);
            }
        }
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }

    /** Minutes the charger needs for one percent. */
    public float getMinutesPerPercent() {
        ChargeLockerManager manager = ChargeLockerManager.getInstance(context);
        float msPerPercent = manager == null ? 0 : manager.getOneMinuteTime();
        return msPerPercent > 0 ? msPerPercent / 60000f : DEFAULT_MINUTES_PER_PERCENT;
    }

    public void addListener(BatteryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BatteryListener listener) {
        listeners.remove(listener);
    }
}
