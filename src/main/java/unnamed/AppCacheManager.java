package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Running apps and their memory, the free memory of the device, and ending apps: kill (background
 * processes) or stop (force-stop through su).
 */
public class AppCacheManager {

    private static AppCacheManager instance;

    private final Context context;
    private final ActivityManager activityManager;

    private AppCacheManager(Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageFilter.loadExemptPackages(this.context);
    }

    public static synchronized AppCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppCacheManager(context);
        }
        return instance;
    }

    /**
     * The running processes as the system reports them; never null.
     */
    public List getRunningProcesses() {
        List processes = activityManager.getRunningAppProcesses();
        return processes == null ? new ArrayList() : processes;
    }

    /**
     * One model per package of the given RunningAppProcessInfo list, with its pids, label,
     * foreground and launchable flags, services and total PSS (measured in parallel). This app,
     * system apps and exempt packages are marked isIgnore.
     */
    public static List getRunningApps(Context context, List processes) {
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        LinkedHashMap<String, RunningAppModel> models = new LinkedHashMap<String, RunningAppModel>();
        for (Object item : processes) {
            ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) item;
            String[] packages = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList : new String[]{process.processName};
            for (String pkg : packages) {
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                RunningAppModel model = models.get(pkg);
                if (model == null) {
                    model = new RunningAppModel();
                    model.packageName = pkg;
                    model.processName = process.processName;
                    model.label = SystemUtils.getPackageLabel(context, pkg);
                    model.isLaunchableApp = pm.getLaunchIntentForPackage(pkg) != null;
                    model.isIgnore = pkg.equals(context.getPackageName()) || PackageFilter.isExempt(pkg) || isSystemApp(pm, pkg);
                    models.put(pkg, model);
                }
                model.pids.add(process.pid);
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    model.isForeground = true;
                }
            }
        }
        List services = am.getRunningServices(200);
        if (services != null) {
            for (Object item : services) {
                ActivityManager.RunningServiceInfo service = (ActivityManager.RunningServiceInfo) item;
                RunningAppModel model = service.service == null ? null : models.get(service.service.getPackageName());
                if (model != null) {
                    model.runningServices.add(service);
                }
            }
        }
        ArrayList result = new ArrayList(models.values());
        CountDownLatch latch = new CountDownLatch(result.size());
        for (Object model : result) {
            BackgroundTask.THREAD_POOL_EXECUTOR.execute(new MemoryInfoTask(context, latch, (RunningAppModel) model));
        }
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    private static boolean isSystemApp(PackageManager pm, String pkg) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Free memory of the device, in bytes when inBytes, otherwise in KB (the unit of the PSS
     * values the clean adds up).
     */
    public long getAvailMemory(boolean inBytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return inBytes ? info.availMem : info.availMem / 1024L;
    }

    public void killPackage(String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * Force-stops the package through su; falls back to killing its background processes when the
     * shell cannot run.
     */
    public void stopPackage(String packageName) {
        try {
            Process process = new ProcessBuilder("su", "-c", "am force-stop " + packageName).redirectErrorStream(true).start();
            if (process.waitFor() == 0) {
                return;
            }
        } catch (Exception e) {
            Logger.warn("AppCacheManager", "force-stop failed: " + e);
        }
        killPackage(packageName);
    }
}
