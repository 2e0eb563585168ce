package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elrevex.security.notification.NotificationGuideActivity;

/**
 * Started (GuardService command 8) when the user is sent to the system notification-access
 * settings: it checks every 500 ms, for up to 60 s, whether access is on, and then brings the
 * user back to the guide screen, which goes on to the notification manager. Stopped (command 9)
 * once the listener is bound or the guide screen is back in front.
 */
public class GuardHelper {
    private static final long CHECK_INTERVAL_MS = 500L;
    private static final long CHECK_TIMEOUT_MS = 60000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long deadline;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (SystemUtils.isNotificationAccessEnabled(context)) {
                Intent intent = new Intent(context, NotificationGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if (System.currentTimeMillis() < deadline) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public GuardHelper(Context context) {
        this.context = context;
    }

    public void start() {
        handler.removeCallbacks(check);
        deadline = System.currentTimeMillis() + CHECK_TIMEOUT_MS;
        handler.postDelayed(check, CHECK_INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}
