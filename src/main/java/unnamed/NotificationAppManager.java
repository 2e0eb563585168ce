package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.notification.NotificationAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The apps of the notification manager. An app switched off is stored in the notification_apps
 * table, and NotificationService hides its notifications; switching it on removes the row.
 */
public class NotificationAppManager {
    private static NotificationAppManager instance;

    private NotificationAppManager() {
    }

    public static synchronized NotificationAppManager getInstance() {
        if (instance == null) {
            instance = new NotificationAppManager();
        }
        return instance;
    }

    /**
     * Loads the installed user apps on the worker thread; enabled is false for the apps whose
     * notifications are hidden.
     */
    public void queryApps(final NotificationAppsCallback callback) {
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                Context context = SecurityApplication.getAppContext();
                HashMap<String, Integer> hidden = AppComponents.getInstance().getAppStore().getNotificationApps();
                List<NotificationAppBean> apps = new ArrayList<NotificationAppBean>();
                for (PackageInfo info : (List<PackageInfo>) SystemUtils.getInstalledPackages(context)) {
                    if (info.packageName.equals(context.getPackageName()) || SystemUtils.isSystemApp(info.applicationInfo)) {
                        continue;
                    }
                    NotificationAppBean bean = new NotificationAppBean();
                    bean.packageName = info.packageName;
                    bean.appLabel = SystemUtils.getAppLabel(context, info);
                    bean.enabled = !hidden.containsKey(info.packageName);
                    apps.add(bean);
                }
                callback.onAppsLoaded(apps);
            }
        });
    }

    /**
     * Hides the app's notifications from now on.
     */
    public void disableApp(String packageName) {
        AppStore store = AppComponents.getInstance().getAppStore();
        if (!store.getNotificationApps().containsKey(packageName)) {
            List<String> packages = new ArrayList<String>();
            packages.add(packageName);
            store.saveNotificationApps(packages);
        }
        PrivacyNotificationManager.getInstance().reload();
    }

    /**
     * Lets the apps' notifications through again.
     */
    public void enableApps(List<String> packageNames) {
        AppStore store = AppComponents.getInstance().getAppStore();
        for (String packageName : packageNames) {
            // Misnamed in AppStore: it deletes the package's rows.
            store.isNotificationApp(packageName);
        }
        PrivacyNotificationManager.getInstance().reload();
    }
}
