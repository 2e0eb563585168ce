/*
 * Works out which app is in the foreground from three sources chosen by platform level:
 * running-process importance, usage-stats foreground events, and a top-stack lookup.
 * isTopAppInList is the main entry. Before Lollipop it checks processes; otherwise it tries the
 * latest usage-stats component and falls back to isTopPackageInList. Two statics are shared across
 * calls: checkMode, fixed once by a process and task count heuristic, and lastComponent, which
 * caches the latest foreground component so a quiet query window still returns the previous
 * answer.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ForegroundAppUtil {
    /**
     * Packages left out of listHomePackages results; public and non-final, so callers can change
     * the set.
     */
    public static Set ignoredPackages = new HashSet(Arrays.asList(new String[]{"com.evrotia.goscreenlock"}));
    /**
     * Latest foreground component seen in usage events; it persists across calls and is returned
     * when a window holds no foreground event, so it can be stale or still null.
     */
    private static ComponentName lastComponent;

    /**
     * Accepts only names made entirely of ASCII digits, e.g. "1234" but not "12a" or an empty
     * name.
     */
    private static final FilenameFilter numericDirFilter = new FilenameFilter() {
        private Pattern numericPattern = Pattern.compile("^[0-9]+$");

        @Override
        public boolean accept(File file, String str) {
            return this.numericPattern.matcher(str).matches();
        }
    };

    // 0 until determined; 1 checks running processes, 2 checks the top stack
    static int checkMode = 0;

    /**
     * Resolves activities for MAIN with the HOME category and returns their package names,
     * skipping empty and ignored ones. A failed query yields an empty list, not null, and a
     * package appears once per matching activity.
     */
    public static List listHomePackages(Context context) {
        List arrayList = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> list;
        try {
            list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        }
        if (list != null && !list.isEmpty()) {
            for (ResolveInfo resolveInfo : list) {
                if (!(TextUtils.isEmpty(resolveInfo.activityInfo.packageName) || ignoredPackages.contains(resolveInfo.activityInfo.packageName))) {
                    arrayList.add(resolveInfo.activityInfo.packageName);
                }
            }
        }
        return arrayList;
    }

    @TargetApi(21)
    private static boolean hasRecentUsageStats(UsageStatsManager usageStatsManager) {
        boolean z = false;
        if (usageStatsManager != null && PlatformConfig.IS_LOLLIPOP) {
            long currentTimeMillis = System.currentTimeMillis();
            List<UsageStats> list;
            try {
                // Interval type 4 is INTERVAL_BEST; 86,400,000 ms is one day.
                list = usageStatsManager.queryUsageStats(4, currentTimeMillis - 86400000, currentTimeMillis);
            } catch (Throwable th) {
                th.printStackTrace();
                list = null;
            }
            if (list != null && !list.isEmpty()) {
                z = true;
            }
        }
        return z;
    }

    /**
     * On Lollipop and later this scans running processes; a query failure is logged and returns
     * whatever was found before it, normally false.
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        boolean isInForeground = false;

        if (!TextUtils.isEmpty(packageName)) {
            if (PlatformConfig.IS_LOLLIPOP) {
                try {
                    List<ActivityManager.RunningAppProcessInfo> appProcessInfos =
                            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

                    if (appProcessInfos != null) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {

                            // && binds tighter than ||, so the result becomes true once any
                            // foreground process matches by process name or by its package list,
                            // and stays true.
                            isInForeground = isInForeground || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    && (appProcess.processName.equals(packageName) || Arrays.asList(appProcess.pkgList).contains(packageName));
                        }
                    }
                } catch (Exception e) {
                    Log.e("wbq", e.toString());
                }
            } else {
                // Before Lollipop the top task's package is compared instead.
                isInForeground = getTopPackageName(context).equals(packageName);
            }
        }

        return isInForeground;
    }

    /**
     * Returns true at the first package found in the foreground; an empty list returns false.
     */
    public static boolean isAnyAppInForeground(Context context, List packageNameList) {

        Iterator appIter = packageNameList.iterator();
        String app;

        do {
            if (!appIter.hasNext()) return false;
            app = (String)appIter.next();
        }
        while (!isAppInForeground(context, app));

        return true;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isTopAppInList(Context context, List packageList, boolean flag) {

        if (!PlatformConfig.IS_LOLLIPOP) {
            return isAnyAppInForeground(context, packageList);
        }

        ComponentName component = null;

        if (PlatformConfig.IS_LOLLIPOP_MR1) {
            if (isUsageStatsEnabledV22(context)) {
                component = getTopComponentV22(context);
            }
        } else if (PlatformConfig.IS_LOLLIPOP && isUsageStatsEnabled(context)){
            component = getTopComponent(context);
        }

        // A component counts only when its package is non-empty and not the invalid marker. A miss
        // here still falls through to the stack check instead of returning false.
        if (component != null) {
            String pkg = component.getPackageName();
            if (!TextUtils.isEmpty(pkg) && !"invalid_package_name".equals(pkg)) {
                Iterator appIter = packageList.iterator();

                while (appIter.hasNext()) {
                    if (pkg.equals((String)appIter.next())) {
                        return true;
                    }
                }
            }
        }

        // Fall back to the activity stack check
        return isTopPackageInList(context, packageList, flag);
    }

    @TargetApi(21)
    private static ComponentName getLastUsedComponent(UsageStatsManager usageStatsManager) {
        String lastPackage = null;
        String lastActivity = null;
        if (usageStatsManager == null) {
            return null;
        }

        if (!PlatformConfig.IS_LOLLIPOP) {
            return lastComponent;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // Only the last 10,000 ms of events are read.
        long currentTimeMillis2 = currentTimeMillis - 10000;
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents usageEvents = null;
        try {
            usageEvents = usageStatsManager.queryEvents(currentTimeMillis2, currentTimeMillis);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (usageEvents != null) {
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // Type 1 is MOVE_TO_FOREGROUND; later events overwrite earlier ones, so the last
                // foreground move in the window wins.
                if (event.getEventType() == 1) {
                    event.getTimeStamp();
                    lastPackage = event.getPackageName();
                    lastActivity = event.getClassName();
                }
            }
        }
        // ComponentName needs a class name, so a missing one becomes the empty string.
        if (TextUtils.isEmpty(lastActivity)) {
            lastActivity = "";
        }
        if (!TextUtils.isEmpty(lastPackage)) {
            lastComponent = new ComponentName(lastPackage, lastActivity);
        }
        return lastComponent;
    }

    @TargetApi(21)
    public static String getTopPackageName(Context context) {
        ComponentName componentName = getTopActivity2(context);
        return componentName == null ? "" : componentName.getPackageName();
    }

    /**
     * Does nothing before Lollipop and returns false. Otherwise it fixes checkMode on first use,
     * then either checks process importance (mode 1) or compares the top stack's chosen package
     * against the list (mode 2).
     */
    public static boolean isTopPackageInList(Context context, List packageList, boolean withWallpaper) {
        if (PlatformConfig.IS_LOLLIPOP) {
            if (checkMode == 0) {
                ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                List list = activityManager.getRunningAppProcesses();
                List list2 = activityManager.getRunningTasks(1);
                // Example: 3 processes and 1 task give mode 2 (stack check); 8 processes give mode
                // 1 (process check). The mode then holds for all later calls.
                if ((list == null || list.size() < 5) && (list2 == null || list2.size() < 3)) {
                    checkMode = 2;
                } else {
                    checkMode = 1;
                }
            }
            if (checkMode == 1) {
                return isAnyAppInForeground(context, packageList);
            }
            try {
                TopStackInfo topStackInfo;
                if (withWallpaper) {
                    topStackInfo = TopStackFinder.getTopStackForHome(context);
                } else {
                    topStackInfo = TopStackFinder.getTopStack(context);
                }
                if (topStackInfo != null) {
                    String[] packageArray = topStackInfo.getPackageNames();
                    String activityName = topStackInfo.getActivityName();
                    String packageName = "";

                    if (packageArray != null) {
                        int step;
                        // Takes the first package whose lowercased name occurs in the lowercased
                        // activity name, e.g. packages ["a.b", "c.d"] with activity "c.d.Main"
                        // pick "c.d".
                        for (step = 0; step < packageArray.length; step++) {
                            if (activityName.toLowerCase().contains(packageArray[step].toLowerCase())) {
                                packageName = packageArray[step];
                                break;
                            }
                        }

                        // With no match the first package is used; an empty array or a null
                        // activity name throws here, and the catch below turns that into false.
                        if (step >= packageArray.length) {
                            packageName = packageArray[0];
                        }
                        Log.d("wbq", "栈顶： " + packageName);
                        Iterator iterator = packageList.iterator();

                        while (iterator.hasNext()) {
                            if (packageName.equals((String)iterator.next())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            } catch (Exception e4) {
                e4.printStackTrace();
            } catch (Error e5) {
                e5.printStackTrace();
            }
        }
        return false;
    }

    @TargetApi(21)
    public static ComponentName getTopActivity2(Context context) {
        if (PlatformConfig.IS_LOLLIPOP) {
            throw new IllegalStateException("getTopActivity() has no mean for above LOLLIPOP!");
        }

        List<ActivityManager.RunningTaskInfo> runningTasks =
                ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return (runningTasks == null || runningTasks.isEmpty()) ? null : runningTasks.get(0).topActivity;
    }

    @TargetApi(21)
    public static UsageStatsManager getUsageStatsManager(Context context) {
        // From Lollipop MR1 the service is fetched directly; otherwise a failing lookup is caught
        // and null is returned.
        if (PlatformConfig.IS_LOLLIPOP_MR1) {
            return (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
        } else {
            UsageStatsManager usageStatsManager = null;
            try {
                usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return usageStatsManager;
        }
    }

    @TargetApi(22)
    public static boolean isUsageStatsEnabledV22(Context context) {

        if (!PlatformConfig.IS_LOLLIPOP_MR1) {
            return false;
        }

        UsageStatsManager usageStatsManager = getUsageStatsManager(context);
        return hasRecentUsageStats(usageStatsManager);
    }

    @TargetApi(21)
    public static boolean isUsageStatsEnabled(Context context) {
        if (!PlatformConfig.IS_LOLLIPOP) {
            return false;
        }

        UsageStatsManager usageStatsManager = getUsageStatsManager(context);
        return hasRecentUsageStats(usageStatsManager);
    }

    @TargetApi(22)
    public static ComponentName getTopComponentV22(Context context) {
        return getLastUsedComponent(getUsageStatsManager(context));
    }

    @TargetApi(21)
    public static ComponentName getTopComponent(Context context) {
        return getLastUsedComponent(getUsageStatsManager(context));
    }

    /**
     * Same heuristic as in isTopPackageInList; it runs only while checkMode is 0, so the first
     * caller of either method fixes the mode.
     */
    static void initCheckMode(Context context) {
        if (checkMode == 0) {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List list = activityManager.getRunningAppProcesses();
            List list2 = activityManager.getRunningTasks(1);
            if ((list == null || list.size() < 5) && (list2 == null || list2.size() < 3)) {
                checkMode = 2;
            } else {
                checkMode = 1;
            }
        }
    }
}
