package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Polls the foreground app once a second while started and tells the listener each time a
 * different package comes to the top; topRunning is true when that package is this app.
 */
public class AppSwitchWatcher {

    public interface Listener {
        void onAppSwitched(boolean topRunning, String packageName);
    }

    private static final long INTERVAL = 1000L;

    private final Context context;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastPackage;
    private boolean running;

    private final Runnable checker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            ComponentName top = ForegroundAppHelper.getTopComponentCompat(context);
            String pkg = top == null ? null : top.getPackageName();
            if (!TextUtils.isEmpty(pkg) && !pkg.equals(lastPackage)) {
                lastPackage = pkg;
                listener.onAppSwitched(pkg.equals(context.getPackageName()), pkg);
            }
            if (running) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public AppSwitchWatcher(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starting again while running keeps the single polling loop.
     */
    public void start() {
        lastPackage = context.getPackageName();
        running = true;
        handler.removeCallbacks(checker);
        handler.postDelayed(checker, INTERVAL);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(checker);
    }
}
