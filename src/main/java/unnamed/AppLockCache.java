package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.activity.AppLockActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Run-time lock state: shows the lock screen when a locked app comes to the front, and remembers
 * which apps were unlocked and when they left the front, so that they stay unlocked for the
 * brief-exit window. Screen off clears it when "relock after screen off" is on.
 */
public class AppLockCache {
    private static AppLockCache instance;

    /**
     * Package -> time it was unlocked, or last left the front after being unlocked.
     */
    private final Map<String, Long> unlocked = new HashMap<String, Long>();
    private String frontPackage;
    /**
     * A package whose unlock should open the lock list (launchLock).
     */
    private String pendingLaunch;
    private boolean started = false;

    public static synchronized AppLockCache getInstance() {
        if (instance == null) {
            instance = new AppLockCache();
        }
        return instance;
    }

    private AppLockCache() {
    }

    private Context context() {
        return SecurityApplication.getAppContext();
    }

    synchronized void start() {
        if (!started) {
            started = true;
            SecurityApplication.getEventBus().register(this);
        }
    }

    /**
     * Shows the lock screen over the package.
     */
    public void requestLock(String packageName) {
        LockerController.getInstance(context()).setTypedPassword(packageName);
    }

    /**
     * Shows the lock screen for the package and opens the lock list once it is unlocked.
     */
    public void launchLock(String packageName) {
        pendingLaunch = packageName;
        requestLock(packageName);
    }

    public synchronized void markUnlocked(String packageName) {
        unlocked.put(packageName, SystemClock.elapsedRealtime());
        if (packageName != null && packageName.equals(pendingLaunch)) {
            pendingLaunch = null;
            context().startActivity(AppLockActivity.createIntent(context(), false, true));
        }
    }

    /**
     * The lock screen was left without unlocking (Back or Home on it): the package stays locked
     * and the user goes to the home screen instead of into the app.
     */
    public synchronized void record(String packageName) {
        unlocked.remove(packageName);
        if (packageName != null && packageName.equals(pendingLaunch)) {
            pendingLaunch = null;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context().startActivity(home);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean isUnlocked(String packageName) {
        Long time = unlocked.get(packageName);
        if (time == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - time <= AppLockConfig.getInstance().getShowInterval()) {
            return true;
        }
        unlocked.remove(packageName);
        return false;
    }

    /**
     * Rechecks the front app; with checkLock it shows the lock screen when the app is locked and
     * not within its brief-exit window.
     */
    public void checkForeground(ComponentName component, boolean checkLock) {
        if (component == null || "invalid_package_name".equals(component.getPackageName())) {
            return;
        }
        String pkg = component.getPackageName();
        synchronized (this) {
            // The app that leaves the front starts its brief-exit window now.
            if (frontPackage != null && !frontPackage.equals(pkg) && unlocked.containsKey(frontPackage)) {
                unlocked.put(frontPackage, SystemClock.elapsedRealtime());
            }
            frontPackage = pkg;
        }
        AppLockManager manager = AppLockManager.getInstance();
        if (checkLock && manager.isEnabled() && manager.isLocked(pkg) && !isUnlocked(pkg)) {
            requestLock(pkg);
        }
    }

    public synchronized void clearUnlocked() {
        unlocked.clear();
    }

    public void onEventMainThread(FrontAppChangedEvent event) {
        String pkg = event.getPackageName();
        if (pkg != null) {
            checkForeground(new ComponentName(pkg, ""), true);
        }
    }

    public void onEventMainThread(FlagEvent event) {
        if (!event.isOn() && AppLockConfig.getInstance().isRelockScreenOn()) {
            clearUnlocked();
        }
    }
}
