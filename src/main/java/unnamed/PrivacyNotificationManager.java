package unnamed;

import java.util.HashMap;

/**
 * Cache of the notification_apps table for NotificationService: a package listed there has its
 * notifications hidden behind one privacy notification, numbered from the row _id.
 */
public class PrivacyNotificationManager {
    private static PrivacyNotificationManager instance;
    private HashMap<String, Integer> notifyIds = new HashMap<String, Integer>();

    private PrivacyNotificationManager() {
        reload();
    }

    public static synchronized PrivacyNotificationManager getInstance() {
        if (instance == null) {
            instance = new PrivacyNotificationManager();
        }
        return instance;
    }

    /**
     * Re-reads the table; NotificationAppManager calls it after every change.
     */
    public synchronized void reload() {
        notifyIds = AppComponents.getInstance().getAppStore().getNotificationApps();
    }

    /**
     * True while at least one app has its notifications hidden.
     */
    public synchronized boolean isEnabled() {
        return !notifyIds.isEmpty();
    }

    public synchronized boolean isPackageEnabled(String packageName) {
        return notifyIds.containsKey(packageName);
    }

    /**
     * The row _id of the package, or 0 when it is not listed.
     */
    public synchronized int getNotifyId(String packageName) {
        Integer id = notifyIds.get(packageName);
        return id != null ? id : 0;
    }
}
