package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.model.bean.LockerGroup;
import com.elrevex.security.function.applock.model.bean.LockerItem;
import com.elrevex.security.service.GuardService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app lock: the on/off switch, the locked apps (LockerDao, table applock_locker) and the
 * number (1) and pattern (2) passwords with the recovery e-mail (LockerCredentials). Queries
 * that touch the database or the package manager run on the worker thread and answer on the main
 * thread through AppLockCallback.
 */
public class AppLockManager {
    private static AppLockManager instance;

    private final Context context;
    private final LockerDao lockerDao;
    private final LockerCredentials credentials;
    /**
     * Locked components, flattened; null until first loaded from the database.
     */
    private Set<String> lockedComponents;
    private volatile boolean initialized = false;

    public static synchronized AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    private AppLockManager() {
        context = SecurityApplication.getAppContext();
        AppStore store = AppComponents.getInstance().getAppStore();
        lockerDao = new LockerDao(context, store);
        credentials = new LockerCredentials(context, store);
    }

    private ConfigManager config() {
        return AppComponents.getInstance().getConfigManager();
    }

    public boolean isEnabled() {
        return config().getBoolean("key_app_lock_enabled", false);
    }

    /**
     * Turning the lock on also starts watching the front app (GuardService command 5).
     */
    public void setEnabled(boolean enabled) {
        config().putBoolean("key_app_lock_enabled", enabled);
        if (enabled) {
            initialize();
            context.startService(GuardService.newCommandIntent(context, 5, null));
        }
    }

    /**
     * On, with a password of either kind.
     */
    public boolean isConfigured() {
        return isEnabled() && (hasNumberPassword() || hasPatternPassword());
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Loads the locked apps and starts the run-time lock (AppLockCache) listening for front-app
     * changes.
     */
    public synchronized void initialize() {
        if (!initialized) {
            loadLockedComponents();
            AppLockCache.getInstance().start();
            initialized = true;
        }
    }

    private synchronized Set<String> loadLockedComponents() {
        if (lockedComponents == null) {
            Set<String> set = new HashSet<String>();
            List components = lockerDao.getLockedComponents();
            if (components != null) {
                for (Object component : components) {
                    set.add(((ComponentName) component).flattenToString());
                }
            }
            lockedComponents = set;
        }
        return lockedComponents;
    }

    public synchronized boolean isLocked(String packageName) {
        for (String component : loadLockedComponents()) {
            if (component.startsWith(packageName + "/")) {
                return true;
            }
        }
        return false;
    }

    public void checkPasswordExists(final AppLockCallback callback) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                final boolean exists = hasNumberPassword() || hasPatternPassword();
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(exists);
                    }
                });
            }
        });
    }

    /**
     * All launcher apps except this one, each marked enabled when it is locked.
     */
    public void loadLockerGroup(final AppLockCallback callback) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                final LockerGroup group = new LockerGroup();
                List infos = SystemUtils.queryLauncherActivities(context);
                Set<String> locked;
                synchronized (AppLockManager.this) {
                    locked = new HashSet<String>(loadLockedComponents());
                }
                Set<String> seen = new HashSet<String>();
                if (infos != null) {
                    for (Object o : infos) {
                        ResolveInfo info = (ResolveInfo) o;
                        String pkg = info.activityInfo.packageName;
                        if (context.getPackageName().equals(pkg) || !seen.add(pkg)) {
                            continue;
                        }
                        LockerItem item = new LockerItem();
                        item.setResolveInfo(info);
                        item.setComponentFrom(info);
                        item.enabled = locked.contains(item.componentName.flattenToString());
                        group.addItem(item);
                    }
                }
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGroupLoaded(group);
                    }
                });
            }
        });
    }

    public void loadLockedItems(final AppLockCallback callback) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                final List<LockerItem> items = new ArrayList<LockerItem>();
                List<String> flats;
                synchronized (AppLockManager.this) {
                    flats = new ArrayList<String>(loadLockedComponents());
                }
                for (String flat : flats) {
                    ComponentName cn = ComponentName.unflattenFromString(flat);
                    if (cn != null) {
                        LockerItem item = new LockerItem();
                        item.setComponent(cn.getPackageName(), cn.getClassName());
                        item.enabled = true;
                        items.add(item);
                    }
                }
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLockedItemsLoaded(items);
                    }
                });
            }
        });
    }

    public synchronized void lock(LockerItem... items) {
        lockerDao.insertItems(items);
        Set<String> locked = loadLockedComponents();
        for (LockerItem item : items) {
            item.enabled = true;
            locked.add(item.componentName.flattenToString());
        }
    }

    public synchronized void unlock(LockerItem... items) {
        lockerDao.deleteItems(items);
        Set<String> locked = loadLockedComponents();
        for (LockerItem item : items) {
            item.enabled = false;
            locked.remove(item.componentName.flattenToString());
        }
    }

    /**
     * Drops every lock on the package (it was uninstalled).
     */
    public synchronized void removeLocker(String packageName) {
        lockerDao.deleteByPackage(packageName);
        Set<String> locked = loadLockedComponents();
        for (String component : new ArrayList<String>(locked)) {
            if (component.startsWith(packageName + "/")) {
                locked.remove(component);
            }
        }
    }

    public void savePassword(int type, String password) {
        credentials.setSecureValue(type, password);
    }

    public void saveEmail(String email) {
        credentials.setSecureEmail(email);
    }

    public void requestEmail(final AppLockCallback callback) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                final String email = credentials.getSecureEmail();
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(email);
                    }
                });
            }
        });
    }

    public boolean hasNumberPassword() {
        return credentials.hasPrimarySecureValue();
    }

    public boolean hasPatternPassword() {
        return credentials.hasSecondarySecureValue();
    }

    public String getNumberPassword() {
        return credentials.getSecureValue(1);
    }

    public String getGesturePassword() {
        return credentials.getSecureValue(2);
    }

    /**
     * Switching the lock screen to the pattern is offered only once a pattern is stored.
     */
    public boolean isGesturePathVisible() {
        return hasPatternPassword();
    }
}
