package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the screen turning on and off (ACTION_SCREEN_ON / ACTION_SCREEN_OFF) and tells its
 * listeners.
 */
public class ScreenStateMonitor {

    public interface ScreenListener {
        void onScreenChanged(boolean screenOn);
    }

    private static ScreenStateMonitor instance;

    private final Context context;
    private final CopyOnWriteArrayList<ScreenListener> listeners = new CopyOnWriteArrayList<ScreenListener>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            for (ScreenListener listener : listeners) {
                listener.onScreenChanged(on);
            }
        }
    };

    private ScreenStateMonitor(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    public static synchronized ScreenStateMonitor getInstance(Context context) {
        // One monitor per application object.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ScreenStateMonitor(context);
        }
        return instance;
    }

    public void addListener(ScreenListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreenListener listener) {
        listeners.remove(listener);
    }
}
