/*
 * Reacts to package events from the application event bus through one shared instance. When a
 * package is added, and the install monitor setting is on and the package is not a home launcher,
 * it shows a system-level dialog offering to lock the new app; confirming locks the package's
 * first launcher activity through AppLockManager. A removed package loses its locker entry. One
 * specific package name turns AppLockManager off when installed and back on when removed. A
 * FlagEvent that is on clears remembered unlocks and rechecks the foreground app.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.content.pm.ResolveInfo;
import android.view.WindowManager;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.model.bean.LockerItem;

import java.util.List;

public class InstallMonitorDialog {

    /**
     * unregister sets this back to null, so the next getInstance builds a fresh instance that
     * registers on the bus again.
     */
    private static InstallMonitorDialog instance = null;
    /**
     * Application context, used for the dialog, home-package lookup and foreground-activity
     * lookup.
     */
    private Context context = null;

    public static InstallMonitorDialog getInstance() {
        if (null == instance) {
            instance = new InstallMonitorDialog();
        }
        return instance;
    }

    private InstallMonitorDialog() {
        context = SecurityApplication.getAppContext();
        SecurityApplication.getEventBus().register(this);
    }

    /**
     * The message is a string resource followed by the package's display label.
     */
    private void showInstallDialog(final Context context, final String pkg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.accept);
        builder.setMessage(context.getResources().getString(com.elrevex.security.R.string.install_app_mointor_locker)
                + " " + SystemUtils.getPackageLabel(context, pkg));
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LockerItem item = new LockerItem();
                List<ResolveInfo> resolveInfos = SystemUtils.queryLauncherActivitiesOf(context, pkg);
                // A package with no launcher activity gets nothing locked; the dialog simply
                // closes.
                if (resolveInfos == null || resolveInfos.isEmpty()) {
                    return;
                }
                item.setComponentFrom(resolveInfos.get(0));
                item.enabled = true;
                AppLockManager.getInstance().lock(item);
            }
        };
        builder.setPositiveButton(com.elrevex.security.R.string.common_ok, okListener);
        builder.setNegativeButton(com.elrevex.security.R.string.common_cancel, null);
        AlertDialog dialog = builder.create();
        // An overlay window type lets the dialog appear from the application context without an
        // activity: TYPE_APPLICATION_OVERLAY from API 26, TYPE_SYSTEM_ALERT before it.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private void onPackageInstalled(final String packageName) {
        if (AppLockConfig.getInstance().isInstallMonitorEnabled()
                && !SystemUtils.getHomePackages(context).contains(packageName)) {
            // A dialog needs the main thread; this runs on a background one.
            SecurityApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    showInstallDialog(context, packageName);
                }
            });
        }
        // Checked even when the install monitor is off, so this package always disables app
        // locking on install.
        if (packageName.equals("com.evrotia.alock")) {
            AppLockManager.getInstance().setEnabled(false);
        }
    }

    /**
     * Runs on the main thread; the locker entry is removed before the enabled state is restored.
     */
    private void onPackageRemoved(String packageName) {
        AppLockManager.getInstance().removeLocker(packageName);
        if (packageName.equals("com.evrotia.alock")) {
            AppLockManager.getInstance().setEnabled(true);
        }
    }

    /**
     * Does nothing while AppLockManager is disabled; otherwise clears remembered unlocks so apps
     * must be unlocked again.
     */
    private void onMonitorChanged() {
        if (AppLockManager.getInstance().isEnabled()) {
            AppLockCache.getInstance().clearUnlocked();
            ComponentName cn = SystemUtils.getForegroundActivity(context);
            // A null component gives an empty name, which never equals this app's package, so
            // checkForeground then gets true with a null component.
            String current = cn == null ? "" : cn.getPackageName();
            if (context.getPackageName().equals(current)) {
                AppLockCache.getInstance().checkForeground(cn, false);
            } else {
                AppLockCache.getInstance().checkForeground(cn, true);
            }
        }
    }

    public void unregister() {
        SecurityApplication.getEventBus().unregister(this);
        instance = null;
    }

    /**
     * Delivered on a background thread, so the package checks run there and only the dialog is
     * posted to the main thread.
     */
    public void onEventBackgroundThread(PackageAddedEvent packageInstallEvent) {
        this.onPackageInstalled(packageInstallEvent.getPackageName());
    }

    public void onEventMainThread(PackageRemovedEvent packageRemoveEvent) {
        this.onPackageRemoved(packageRemoveEvent.getPackageName());
    }

    /**
     * An off flag is ignored.
     */
    public void onEventMainThread(FlagEvent flagEvent) {
        if (flagEvent.isOn()) onMonitorChanged();
    }
}
