/*
 * Static helpers for an Android app that work out which app is in the foreground, look up and
 * launch installed packages, open store pages, settings screens and links, and manage the app's
 * device-admin component. Foreground detection is layered. getForegroundActivity picks a path by
 * API level: UsageStatsManager events on Lollipop and later, once hasUsageStats confirms usage
 * data can be read; a /proc scan of cgroups and OOM scores as a fallback on API 21; and
 * ActivityManager.getRunningTasks before Lollipop. Launch helpers share tryStartIntent, which
 * reports success as a boolean instead of throwing, and several openers chain it so a store or app
 * handler is tried before a plain URL. The only mutable shared state here is the public
 * ignoredPackages set read by getHomePackages, plus config values read and written through
 * ConfigManager.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.receiver.SecurityDeviceAdminReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class SystemUtils {

    /**
     * Home packages that getHomePackages leaves out of its result; the set is public and mutable,
     * so entries added elsewhere also change what isAnyHomeRunning checks.
     */
    public static Set ignoredPackages = new HashSet(Arrays.asList(new String[]{"com.evrotia.goscreenlock"}));
    private static int counter = 0;
    /**
     * Accepts only all-digit names, which under /proc are the per-process directories named by
     * pid; getForegroundPackage still parses each name again, so this filter is the first of two
     * pid checks.
     */
    private static final FilenameFilter numericDirFilter = new FilenameFilter() {
        private Pattern pattern = Pattern.compile("^[0-9]+$");

        @Override
        public boolean accept(File file, String filename) {
            return pattern.matcher(filename).matches();
        }
    };

    /**
     * Reads the foreground component only from usage events and has no fallback, so it returns
     * null when the manager is unavailable or no app moved to the foreground in the last ten
     * seconds.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static ComponentName findRecentActivity(Context context) {
        ComponentName top_activity = null;
        UsageStatsManager manager = getUsageStatsManager(context);
        top_activity = queryForegroundComponent(manager);
        return top_activity;
    }

    /**
     * Same usage-event query as findRecentActivity, but a null result falls through to
     * findTopActivityLegacy, so the caller gets a component instead of null; that component may
     * carry an empty package name when the /proc scan finds nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ComponentName findTopActivity(Context context) {
        ComponentName top_activity = null;
        UsageStatsManager manager = getUsageStatsManager(context);
        top_activity = queryForegroundComponent(manager);
        return top_activity == null ? findTopActivityLegacy(context) : top_activity;
    }

    /**
     * Builds a package-only component with an empty class name. On API 21 exactly it returns the
     * first running process that hosts a single package, in the order getRunningAppProcesses
     * gives; on other levels, or when no such process exists, it uses getForegroundPackage, whose
     * result may be the empty string.
     */
    private static ComponentName findTopActivityLegacy(Context context) {
        if (Build.VERSION.SDK_INT == 21) {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = manager.getRunningAppProcesses();
            if (appProcessInfos != null) {
                for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
                    if (info.pkgList.length == 1) {
                        return new ComponentName(info.pkgList[0], "");
                    }
                }
            }
        }
        return new ComponentName(getForegroundPackage(context), "");
    }

    /**
     * Lists packages with an activity that can view an APK at FileChecker.APK_PATH; the result
     * comes from queryActivityPackages, so it is null rather than empty when no installer matches.
     */
    public static List findApkInstallers(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(FileChecker.APK_PATH)), "application/vnd.android.package-archive");
        return queryActivityPackages(context, intent);
    }

    /**
     * The package URI names no package, so this matches any handler of ACTION_DELETE for package
     * URIs; the result is null when none exists.
     */
    public static List findUninstallers(Context context) {
        return queryActivityPackages(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:")));
    }

    /**
     * Picks a likely foreground package from /proc. Among app processes in a foreground cpu cgroup
     * whose oom_score_adj is 0 (when readable), it keeps the one with the lowest oom_score and
     * maps that uid to the first package sharing it. It returns an empty string when /proc cannot
     * be listed or no process qualifies; an IOException while reading one process only skips that
     * process.
     */
    public static String getForegroundPackage(Context context) {
        File[] files = new File("/proc").listFiles(numericDirFilter);
        // Starting at the largest int lets the first qualifying process always win the first
        // comparison, while foregroundProcess stays -1 to show that none did.
        int lowestOomScore = Integer.MAX_VALUE;
        int foregroundProcess = -1;

        // A null or empty /proc listing returns the empty string at once.
        if (files != null && files.length != 0) {
            for (File file : files) {
                int pid;

                if (!file.isDirectory()) {
                    continue;
                }

                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }

                try {
                    // Processes whose cgroup file has other than two lines are skipped; the code
                    // expects the first line to describe the cpu subsystem and the second the cpu
                    // group.
                    String[] lines = readFile(String.format("/proc/%d/cgroup", pid)).split("\n");
                    if (lines.length != 2) {
                        continue;
                    }
                    String cpuSubsystem = lines[0];
                    String cpuGroup = lines[1];
                    // Keeps only processes whose own pid ends the cpu group path, so entries
                    // placed in another process's group are dropped.
                    if (!cpuGroup.endsWith(Integer.toString(pid))) {
                        continue;
                    }
                    // A process in the bg_non_interactive cpu group is treated as background and
                    // never becomes a candidate.
                    if (cpuSubsystem.endsWith("bg_non_interactive")) {
                        continue;
                    }
                    // For a second line shaped like 2:cpuacct:/uid_10057/pid_1234, the third colon
                    // field is /uid_10057/pid_1234, its second slash field is uid_10057, and
                    // removing the prefix leaves 10057. A line with too few separators throws
                    // ArrayIndexOutOfBoundsException and a non-numeric id throws
                    // NumberFormatException; neither is an IOException, so neither is caught by
                    // this loop.
                    String appId = cpuGroup.split(":")[2].split("/")[1].replace("uid_", "");
                    int uid = Integer.parseInt(appId);
                    if (uid >= 1000 && uid <= 1038) {
                        // system app, skip
                        continue;
                    }

                    // strip the application uid offset and the per-user range
                    int userAppId;
                    // For uid 1010057 the loop starts at 1000057 and subtracts 100000 while the
                    // value exceeds 100000, ending at 57; for uid 2000 it starts at -8000 and the
                    // body never runs.
                    for (userAppId = uid - 10000; userAppId > 100000; userAppId -= 100000) {
                    }

                    // A negative value means the uid is below 10000, outside the app range, so the
                    // process is skipped; userAppId is used for nothing beyond this check.
                    if (userAppId < 0) {
                        continue;
                    }

                    File oom_score_adj = new File(String.format("/proc/%d/oom_score_adj", pid));
                    // When oom_score_adj can be read, only processes with an adjustment of exactly
                    // 0 stay candidates; when it cannot be read the check is skipped and the
                    // process competes on oom_score alone.
                    if (oom_score_adj.canRead()) {
                        int oomAdj = Integer.parseInt(readFile(oom_score_adj.getAbsolutePath()));
                        if (oomAdj != 0) {
                            continue;
                        }
                    }

                    // A lower oom_score marks a process the kernel is less ready to kill. Because
                    // the comparison is strict, a tie keeps the process that appeared earlier in
                    // the listing.
                    int oomscore = Integer.parseInt(readFile(String.format("/proc/%d/oom_score", pid)));
                    if (oomscore < lowestOomScore) {
                        lowestOomScore = oomscore;
                        // The uid, not the pid, is kept, because the package lookup below works
                        // from uids.
                        foregroundProcess = uid;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
            }
        } else {
            return "";
        }

        if (foregroundProcess != -1) {
            // Several packages can share one uid; only the first name the package manager returns
            // is used.
            return context.getPackageManager().getPackagesForUid(foregroundProcess)[0];
        }

        return "";
    }

    /**
     * Returns the file's lines joined by newlines with no trailing newline, so a one-line value
     * such as an OOM score parses directly with Integer.parseInt.
     */
    private static String readFile(String path) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        output.append(reader.readLine());
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            output.append('\n').append(line);
        }
        reader.close();
        return output.toString();
    }

    /**
     * Opens the system notification-listener settings only when some activity resolves the action;
     * otherwise it shows a toast instead of letting startActivity throw.
     */
    public static void openNotificationAccessSettings(Context context) {
        Intent localIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        if (localIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(localIntent);
            return;
        }
        Toast.makeText(context, R.string.notification_access_failed, 1).show();
    }

    /**
     * Tests whether this app's package name appears anywhere in the secure setting that lists
     * enabled notification listeners. It is a plain substring match on the whole setting, and a
     * missing setting counts as disabled.
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        String str = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String localObject = context.getPackageName();
        if ((str != null) && (str.contains(localObject))) {
            return true;
        }
        return false;
    }

    /**
     * Indexed by the digit-group count from formatFileSize; entries exist for groups 0 through 4
     * only.
     */
    private static final String sizeUnits[] = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Picks the largest 1024-based unit not above the size. For 1536 bytes,
     * log10(1536)/log10(1024) is about 1.06, truncated to 1, so the result is 1536/1024 printed as
     * 1.5 KB. Zero and negative sizes return 0 B before the logarithm, which is undefined for
     * them.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize <= 0)
            return "0 B";
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));
        // The English locale fixes the decimal separator as a dot whatever the device locale is.
        return String.format(Locale.ENGLISH, "%.1f", fileSize / Math.pow(1024, digitGroups)) + " " + sizeUnits[digitGroups];
    }

    /**
     * A null package gives an empty label, so callers such as getPackageLabel can pass the
     * possibly null result of getPackageInfo2 straight in.
     */
    public static String getAppLabel(Context context, PackageInfo pkg) {
        return (pkg != null) ? pkg.applicationInfo.loadLabel(context.getPackageManager()).toString() : "";
    }


    /**
     * Returns every launcher-category activity on the device, or null when the query throws,
     * including when it runs out of memory on a very large result.
     */
    public static List queryLauncherActivities(Context context) {
        List<ResolveInfo> resolveInfoList = null;
        PackageManager packageManager = context.getPackageManager();
        Intent iLaunch = new Intent(Intent.ACTION_MAIN);
        iLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            resolveInfoList = packageManager.queryIntentActivities(iLaunch, 0);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolveInfoList;
    }

    /**
     * Uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity
     * outside any task. It first targets the Play Store package with a market URI, then any
     * handler of the web store URL, and finally shows a toast when neither can be opened.
     */
    public static void openMarketPage() {
        Context context = SecurityApplication.getAppContext();
        Uri uri = null;
        Intent intent = null;
        // 启动应用市场
        uri = Uri.parse("market://details?id=" + "com.elrevex.security");
        intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to the Play Store package makes the start throw
        // ActivityNotFoundException when that app is missing, which is what triggers the web
        // fallback.
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            /**
             * 如果在谷歌地址里面找不到要跳转的应用市场，就用网页打开吧
             */
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.elrevex.security");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, context.getResources().getString(R.string.gp_not_connect), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the uninstall flow for the given package URI with no resolution check, so a missing
     * handler reaches the caller as ActivityNotFoundException.
     */
    public static void startUninstallIntent(Context context, Uri packageUri) {
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }

    /**
     * Uses the field's window token, so the field must be attached to a window for the keyboard to
     * be hidden.
     */
    public static void hideSoftInput(Context context, EditText targetEditText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(targetEditText.getWindowToken(), 0);
    }

    /**
     * SHOW_IMPLICIT requests the keyboard without forcing it, so the system may leave it hidden.
     */
    public static void showSoftInput(Context context, EditText targetEditText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(targetEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Launches the URL from the application context and does not wait for a result; any failure,
     * including no matching activity, is only printed.
     */
    public static void openUrl(String url) {
        Uri uri = null;
        Intent intent = null;
        uri = Uri.parse(url);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SecurityApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one statistics record with the business type as operation id and the data type as
     * entrance, then hands it to StatisticsReporter.
     */
    public static void reportEvent(String businessType, String dataType) {
        // 上传计数
        Statistics101Bean sa1 = Statistics101Bean.create();
        sa1.operateId = businessType;
        sa1.entrance = dataType;
        StatisticsReporter.report(sa1);
    }

    /**
     * Treats usage access as granted when a query over the last 24 hours returns at least one
     * entry. A denied permission and a device with no recorded usage in that window look the same
     * and both read as no access; any throwable from the query also reads as no access.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasUsageStats(UsageStatsManager manager) {
        boolean hasAccess = false;
        if (manager != null) {
            // we need to check api level here since UsageStatsManager is added since API 21(5.0)
            if (PlatformConfig.IS_LOLLIPOP) {
                long endTime = System.currentTimeMillis();
                // 24 * 60 * 60 * 1000 is one day in milliseconds; the product fits in an int
                // before it is widened to long.
                long startTime = endTime - 24 * 60 * 60 * 1000;
                List<UsageStats> usageStats = null;
                try {
                    usageStats = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                hasAccess = usageStats != null && !usageStats.isEmpty();
            }
        }
        return hasAccess;
    }

    /**
     * MATCH_DEFAULT_ONLY limits the check to activities that can receive an implicit
     * startActivity, which is how openUrlSafely and openUsageAccessSettings use the result before
     * starting.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() > 0;
    }

    /**
     * Any failure, not only an unknown package, reads as not installed; the flag only decides what
     * extra data the lookup loads, and the returned info is ignored.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        if (context == null || packagename == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packagename,
                    PackageManager.GET_SHARED_LIBRARY_FILES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Tries up to three launches in order: the first argument as a URI restricted to the Play
     * Store package, the same URI with any handler, then the second URL with any handler. The
     * first argument is a URI string, as openStorePage shows. The URL step runs only when the
     * first argument is non-empty and both earlier starts failed, so an empty first argument
     * returns false without trying the URL.
     */
    public static boolean openViaStoreOrUrl(Context context, String pkgName, String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(pkgName)) {
            result = tryStartIntent(context,
                    Intent.ACTION_VIEW,
                    pkgName,
                    "com.android.vending"
            );
            if (!result) {
                result = tryStartIntent(context,
                        Intent.ACTION_VIEW,
                        pkgName,
                        null
                );
            }
        }
        result = !result && !TextUtils.isEmpty(pkgName) ? tryStartIntent(context,
                Intent.ACTION_VIEW,
                url,
                null
        ) : result;
        return result;
    }

    /**
     * Returns true when startActivity returned without throwing, which does not prove the target
     * screen appeared. A non-activity context gets FLAG_ACTIVITY_NEW_TASK because the platform
     * requires it for starts outside an activity task. Any throwable, not just
     * ActivityNotFoundException, is caught and turns the result to false.
     */
    public static boolean tryStartIntent(Context context, String action,
                                         String uriString, String packageName) {
        boolean result = true;
        try {
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(action, uri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Counts both preinstalled system apps and system apps that have received an update; a null
     * info is not a system app.
     */
    public static boolean isSystemApp(ApplicationInfo info) {
        return info != null &&
                ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                        || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
    }


    /**
     * 0 stands for an unknown package, passed through from a null getPackageInfo2 result.
     */
    public static long getFirstInstallTime(Context context, PackageInfo pkg) {
        return pkg != null ? pkg.firstInstallTime : 0;
    }

    /**
     * Looks the argument up as an installed package name and returns the byte length of that
     * package's public source file; a name the package manager does not know yields 0.
     */
    public static long getApkSize(String apkPath) {
        long size = 0;
        PackageManager pm = SecurityApplication.getAppContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(apkPath, 0);
            String sourceFile = packageInfo.applicationInfo.publicSourceDir;
            size = new File(sourceFile).length();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return size;

    }

    /**
     * Scans usage events from the last ten seconds and keeps the last MOVE_TO_FOREGROUND event
     * seen, since each later one overwrites the saved package and class. If no app moved to the
     * foreground in that window, or the query fails, it returns null, which is why findTopActivity
     * needs its fallback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ComponentName queryForegroundComponent(UsageStatsManager manager) {
        ComponentName top_activity = null;
        if (manager != null) {
            // we need to check api level here since UsageStatsManager is added since API 21(5.0)
            if (PlatformConfig.IS_LOLLIPOP) {
                long endTime = System.currentTimeMillis();
                long startTime = endTime - 1000 * 10;
                String fgPackage = null;
                String fgActivity = null;
                UsageEvents usageEvents = null;
                // One Event instance is reused and getNextEvent fills it in place, so only the
                // fields copied out survive each step.
                UsageEvents.Event event = new UsageEvents.Event();
                try {
                    usageEvents = manager.queryEvents(startTime, endTime);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (usageEvents != null) {
                    long timeStamp;
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(event);
                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            timeStamp = event.getTimeStamp();
                            fgPackage = event.getPackageName();
                            fgActivity = event.getClassName();
                        }
                    }
                }
                // A missing class name becomes an empty string so a package-only component can
                // still be built.
                fgActivity = TextUtils.isEmpty(fgActivity) ? "" : fgActivity;
                if (!TextUtils.isEmpty(fgPackage)) {
                    top_activity = new ComponentName(fgPackage, fgActivity);
                }
            }
        }
        return top_activity;
    }

    /**
     * Returns null instead of throwing when the package is unknown or the lookup fails;
     * getPackageLabel and getPackageInstallTime turn that into an empty label or 0.
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Adds one entry per launcher activity, so a package with several launcher activities appears
     * several times; a failed query gives an empty list.
     */
    public static List getLauncherPackages(Context context) {
        List<ResolveInfo> infos = queryLauncherActivities(context);

        List<String> names = new ArrayList<String>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ResolveInfo info = infos.get(i);
                names.add(info.activityInfo.packageName);
            }
        }

        return names;
    }


    /**
     * Returns null, not an empty list, when nothing matches, so callers such as getSmsApps and
     * findUninstallers pass that null on to their own callers.
     */
    public static List queryActivityPackages(Context context, Intent intent) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            names.add(info.activityInfo.packageName);
        }
        return names.isEmpty() ? null : names;
    }

    /**
     * Decides from a stored config value and install times whether to report a new install. While
     * key_install_after_170_first_time is -1, an app first installed after the fixed cutoff
     * returns false at once and stores nothing. Otherwise an app never updated stores the install
     * stamp, so later calls skip the block, and an updated app returns true. The updated branch
     * stores nothing, so it returns true on every call until the key is written. A failed date
     * parse or package lookup skips the cutoff test.
     */
    public static boolean isNewInstallSince170() {
        //升级到1.7.0之后第一次启动,先检测已记录的更新时间，若未记录，再检测应用的更新时间。
        boolean isNewInstall = false;
        ConfigManager pref = AppComponents.getInstance().getConfigManager();
        int timeLong = pref.getInt("key_install_after_170_first_time", -1);
        if (timeLong == -1) {
            String time = "2016-5-10";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date tpmDate = sdf.parse(time);
                PackageInfo pck = SecurityApplication.getAppContext().getPackageManager().getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0);
                Date appInstallTime = new Date(pck.firstInstallTime);
                if (appInstallTime.after(tpmDate)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isAppUpdated()) {
                pref.putInt("key_install_after_170_first_time", InstallStamp.getStamp(SecurityApplication.getAppContext()));
            } else {
                isNewInstall = true;
            }
        }
        return isNewInstall;
    }


    /**
     * Same three-step order as openViaStoreOrUrl: the first URI in the com.facebook.katana
     * package, then with any handler, then the web URL, which is tried only when the first URI is
     * non-empty and both earlier starts failed.
     */
    public static boolean openFacebookOrWeb(Context context, String facebookUri, String webUrl) {
        boolean result = false;
        if (!TextUtils.isEmpty(facebookUri)) {
            result = tryStartIntent(context,
                    Intent.ACTION_VIEW,
                    facebookUri,
                    "com.facebook.katana"
            );
            if (!result) {
                result = tryStartIntent(context,
                        Intent.ACTION_VIEW,
                        facebookUri,
                        null
                );
            }
        }
        result = !result && !TextUtils.isEmpty(facebookUri) ? tryStartIntent(context,
                Intent.ACTION_VIEW,
                webUrl,
                null
        ) : result;
        return result;
    }

    public static String getPackageLabel(Context context, String packageName) {
        return getAppLabel(context, getPackageInfo2(context, packageName));

    }

    /**
     * Lists packages whose activities answer the home intent as a default, skipping empty names
     * and anything in ignoredPackages. A failed query or no match gives an empty list, never null,
     * and a package with several home activities appears once per activity.
     */
    public static List getHomePackages(Context context) {

        List<String> homes = new ArrayList<String>();

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homeInfo = null;
        try {
            homeInfo = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (homeInfo == null || homeInfo.isEmpty()) {
            return homes;
        }
        for (ResolveInfo ri : homeInfo) {
            if (TextUtils.isEmpty(ri.activityInfo.packageName)) {
                continue;
            }
            if (ignoredPackages.contains(ri.activityInfo.packageName)) {
                continue;
            }

            homes.add(ri.activityInfo.packageName);
        }

        return homes;
    }

    /**
     * Like reportEvent, but the entrance field is left as create() set it.
     */
    public static void reportValue(String businessType) {
        // 上传计数
        Statistics101Bean sa1 = Statistics101Bean.create();
        sa1.operateId = businessType;
        StatisticsReporter.report(sa1);
    }

    /**
     * Treats any difference between the first-install and last-update times as an update; a failed
     * lookup leaves the result false.
     */
    public static boolean isAppUpdated() {
        boolean isAppUpdated = false;
        try {
            PackageManager pm = SecurityApplication.getAppContext().getPackageManager();
            Date appInstallTime = new Date(pm.getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0).firstInstallTime);
            Date appUpdateTime = new Date(pm.getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0).lastUpdateTime);

            if (appInstallTime.getTime() != appUpdateTime.getTime()) {
                isAppUpdated = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isAppUpdated;
    }

    public static long getPackageInstallTime(Context context, String packageName) {

        return getFirstInstallTime(context, getPackageInfo2(context, packageName));
    }

    /**
     * Never returns null: a throwing query yields an empty list.
     */
    public static List getInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgs = null;
        try {
            pkgs = pm.getInstalledPackages(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (pkgs == null) {
            pkgs = new ArrayList<PackageInfo>();
        }
        return pkgs;
    }

    /**
     * Paid state: key_gp_out_of_data stays -1 until a purchase is recorded.
     */
    public static boolean isPremium() {
        // Any stored value other than -1 counts, including the 1 written by resetGpPromptState, so
        // after that call this returns true.
        return AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1) != -1;
    }

    /**
     * Writes -1 to the dialog key and 1 to key_gp_out_of_data; the second write makes isPremium
     * return true from then on.
     */
    public static void resetGpPromptState() {
        ConfigManager config = AppComponents.getInstance().getConfigManager();
        config.putInt("key_gp_dialog_out_of_data", -1);
        config.putInt("key_gp_out_of_data", 1);
    }

    public static List getInstalledPackageNames(Context context) {
        List<PackageInfo> pkgs = getInstalledPackages(context);
        List<String> packageNames = new ArrayList<String>();
        for (PackageInfo info : pkgs) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

    /**
     * Restricting to one package returns only that package's launcher activities; an empty list
     * means it has none or is not installed.
     */
    public static List queryLauncherActivitiesOf(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent iLaunch = new Intent(Intent.ACTION_MAIN, null);
        iLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
        iLaunch.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(iLaunch, 0);
        return resolveInfoList;
    }

    /**
     * Relies on getTopActivity3, which throws IllegalStateException when
     * PlatformConfig.IS_LOLLIPOP is set, so this works only below Lollipop; isPackageForeground
     * calls it only on that path.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static String getTopPackageName(Context context) {
        String packageName = "";
        ComponentName componentName = getTopActivity3(context);
        if (componentName != null) {
            packageName = componentName.getPackageName();
        }

        return packageName;
    }

    /**
     * An unknown package, or one that requests no permissions, yields an empty list.
     */
    public static List getRequestedPermissions(Context context, String packageName) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null) {
                for (String p : permissions) {
                    names.add(p);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return names;
    }

    /**
     * Reads the top activity of the most recent task through getRunningTasks(1), which only
     * reflects other apps below Lollipop; when PlatformConfig.IS_LOLLIPOP is set it throws instead
     * of returning that answer.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static ComponentName getTopActivity3(Context context) {
        if (PlatformConfig.IS_LOLLIPOP) {
            throw new IllegalStateException("getTopActivity() has no mean for above LOLLIPOP!");
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            return runningTaskInfos.get(0).topActivity;
        }

        return null;
    }


    /**
     * Filters the requested permissions to a fixed set of contacts, location, SMS, accounts and
     * phone-state names. The result keeps this fixed order, not the manifest order, and an unknown
     * package gives an empty list.
     */
    public static List getSensitivePermissions(Context context, String packageName) {

        List<String> permissions = new ArrayList<String>();
        List<String> requestedPermissions = getRequestedPermissions(context, packageName);
        //contact
        if (requestedPermissions.contains("android.permission.READ_CONTACTS")) {
            permissions.add("android.permission.READ_CONTACTS");
        }
        if (requestedPermissions.contains("android.permission.WRITE_CONTACTS")) {
            permissions.add("android.permission.WRITE_CONTACTS");
        }

        //location
        if (requestedPermissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        if (requestedPermissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }

        //SMS
        if (requestedPermissions.contains("android.permission.READ_SMS")) {
            permissions.add("android.permission.READ_SMS");
        }

        if (requestedPermissions.contains("android.permission.RECEIVE_SMS")) {
            permissions.add("android.permission.RECEIVE_SMS");
        }

        if (requestedPermissions.contains("android.permission.RECEIVE_MMS")) {
            permissions.add("android.permission.RECEIVE_MMS");
        }

        if (requestedPermissions.contains("android.permission.RECEIVE_WAP_PUSH")) {
            permissions.add("android.permission.RECEIVE_WAP_PUSH");
        }

        if (requestedPermissions.contains("android.permission.SEND_SMS")) {
            permissions.add("android.permission.SEND_SMS");
        }

        if (requestedPermissions.contains("android.permission.SEND_RESPOND_VIA_MESSAGE")) {
            permissions.add("android.permission.SEND_RESPOND_VIA_MESSAGE");
        }

        //Accounts
        if (requestedPermissions.contains("android.permission.GET_ACCOUNTS")) {
            permissions.add("android.permission.GET_ACCOUNTS");
        }

        if (requestedPermissions.contains("android.permission.GET_ACCOUNTS_PRIVILEGED")) {
            permissions.add("android.permission.GET_ACCOUNTS_PRIVILEGED");
        }

        if (requestedPermissions.contains("android.permission.ACCOUNT_MANAGER")) {
            permissions.add("android.permission.ACCOUNT_MANAGER");
        }

        //phone
        if (requestedPermissions.contains("android.permission.READ_PHONE_STATE")) {
            permissions.add("android.permission.READ_PHONE_STATE");
        }

        return permissions;
    }

    /**
     * A null package name returns null early; an unknown package also returns null after the error
     * is printed.
     */
    public static Drawable getPackageIcon(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Drawable d = null;
        try {
            d = pm.getPackageInfo(packageName, 0).applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * True as soon as isPackageForeground reports any home package from getHomePackages; the same
     * API-level split applies, so below Lollipop each candidate is compared with the top task.
     */
    public static boolean isAnyHomeRunning(Context context) {
        List homes = getHomePackages(context);
        boolean homeForeground = false;
        for (Iterator localIterator = homes.iterator(); localIterator.hasNext(); ) {
            String homePackage = (String) localIterator.next();
            if (isPackageForeground(context, homePackage)) {
                homeForeground = true;
                break;
            }
        }
        return homeForeground;
    }

    public static boolean isPlayStoreForeground(Context context) {
        return isPackageForeground(context, "com.android.vending");
    }

    /**
     * Returns false only when the application was found and FLAG_STOPPED is clear; a stopped app,
     * an unknown package or any other failure returns true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean isAppFlagSet(Context context, String packagename) {
        boolean backed = true;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packagename, 0);
            if ((info.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
                backed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backed;
    }

    /**
     * Builds the intent for the system screen that asks the user to activate
     * SecurityDeviceAdminReceiver as a device admin; the caller must start it.
     */
    public static Intent createDeviceAdminIntent(Context context) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                new ComponentName(context, SecurityDeviceAdminReceiver.class));
        return intent;
    }

    /**
     * On Lollipop and later it scans running processes for one with foreground importance whose
     * process name or package list matches; the loop does not stop at a match, but the result
     * never turns back to false. Below Lollipop it compares the package of the top task. An empty
     * package name is never foreground.
     */
    public static boolean isPackageForeground(Context context, String packageName) {
        boolean result = false;
        if (!TextUtils.isEmpty(packageName)) {
            if (PlatformConfig.IS_LOLLIPOP) {
                try {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                    if (procInfos != null) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    &&
                                    (
                                            appProcess.processName.equals(packageName)
                                                    ||
                                                    Arrays.asList(appProcess.pkgList).contains(packageName)
                                    )
                                    ) {
                                result = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
            } else {
                String fgPackage = getTopPackageName(context);
                result = fgPackage.equals(packageName);
            }
        }
        return result;
    }

    /**
     * Targets the Settings app's DeviceAdminAdd activity by explicit component instead of by
     * action, so starting it fails where that class does not exist.
     */
    public static Intent createDeviceAdminSettingsIntent(Context context) {
        Intent settings = new Intent();
        settings.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.DeviceAdminAdd"));
        settings.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                new ComponentName(context, SecurityDeviceAdminReceiver.class));
        return settings;
    }

    /**
     * Chooses the target in order: the system's default home package, then the non-empty preferred
     * package, then a plain home intent. For a chosen package it resolves that package's home
     * activity and starts it explicitly. If the package has no home activity it uses the package's
     * launch intent, or a bare ACTION_MAIN restricted to the package. All failures are printed and
     * swallowed.
     */
    public static void goToHomeScreen(Context context, String homePackageNamePref) {
        Intent intent = null;
        try {
            String defaultPackage = SystemUtils.getDefaultHomePackage(context);
            String homePackageName = defaultPackage != null ? defaultPackage : TextUtils.isEmpty(homePackageNamePref) ? null : homePackageNamePref;

            if (homePackageName != null) {
                final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setPackage(homePackageName);
                final ResolveInfo res = context.getPackageManager().resolveActivity(homeIntent, 0);
                intent = null;
                if (res != null) {
                    intent = new Intent(homeIntent);
                    // Setting the class name pins the launch to the resolved activity, while the
                    // action and category stay so the started activity still sees a home intent.
                    intent.setClassName(res.activityInfo.applicationInfo.packageName, res.activityInfo.name);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                } else {
                    final PackageManager pm = context.getPackageManager();
                    intent = pm.getLaunchIntentForPackage(homePackageName);
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage(homePackageName);
                    }
                }
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
            }

            // Needed because the context passed in may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once removeActiveAdmin returned without throwing; any exception, such as the
     * service being unavailable, returns false.
     */
    public static boolean removeDeviceAdmin(Context context) {
        try {
            DevicePolicyManager mgr =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            mgr.removeActiveAdmin(new ComponentName(context, SecurityDeviceAdminReceiver.class));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the market URI and the web store URL for the package and hands both to
     * openViaStoreOrUrl; an empty package returns false without trying either.
     */
    public static boolean openStorePage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return openViaStoreOrUrl(context,
                "market://" + "details?id=" + packageName,
                "https://play.google.com/store/apps/" + "details?id=" + packageName
        );
    }

    /**
     * A check that throws reads as not active.
     */
    public static boolean isDeviceAdminActive(Context context) {
        try {
            return ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .isAdminActive(new ComponentName(context, SecurityDeviceAdminReceiver.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the URI with any handler through tryStartIntent; empty input returns false without
     * trying.
     */
    public static boolean openViewIntent(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        return

                tryStartIntent(context,
                        Intent.ACTION_VIEW,
                        uri,
                        null
                );
    }

    /**
     * Returns the package of the activity the system resolves for the home intent. A match in the
     * package named android is the system resolver, not a real home app, so it maps to null, as
     * does a result with no activity info.
     */
    public static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return (
                (res.activityInfo != null) && !res
                        .activityInfo.packageName.equals("android")) ?
                res.activityInfo.packageName
                :
                null;
    }

    /**
     * Starts the view intent only when some activity can handle it, so a URL with no handler does
     * nothing instead of throwing.
     */
    public static void openUrlSafely(Context context, String url) {
        Uri uri = null;
        Intent intent = null;
        uri = Uri.parse(url);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (SystemUtils.canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * Tries three sources in order: the installed app's icon, then an icon read from an archive at
     * the path given by the same argument, then the bundled default icon. loadInstalledIcon
     * returns only BitmapDrawable icons, so an installed app with any other icon type goes on to
     * the archive step.
     */
    public static Bitmap getPackageIconBitmap(Context context, String packageName) {
        Bitmap iconBitmap = null;
        BitmapDrawable icon = null;
        icon = (BitmapDrawable) loadInstalledIcon(context, packageName);
        if (icon != null) {
            iconBitmap = icon.getBitmap();
        }
        // 安装包的icon无法获得，则尝试直接从APK（在外部存储的安装包，但很可能已经安装了）中获取
        else if (icon == null) {
            icon = (BitmapDrawable) loadApkIcon(context, packageName);
            if (icon != null) {
                iconBitmap = icon.getBitmap();
            }
            // 不论是已安装的还是APk文件啥都找不到，则上默认图标
            else {
                icon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.appmanager_default_icon);
                iconBitmap = icon.getBitmap();
            }
        }
        return iconBitmap;
    }

    /**
     * Opens this app's own store page through openStorePage.
     */
    public static void rateApp(Context context) {
        openStorePage(context, "com.elrevex.security");
    }

    /**
     * Returns the installed icon only when it is a BitmapDrawable and null otherwise, which keeps
     * the cast in getPackageIconBitmap valid; an unknown package or running out of memory also
     * returns null.
     */
    private static Drawable loadInstalledIcon(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        Drawable dw = null;
        Drawable defaultDrawable = null;
        try {
            defaultDrawable = pm.getApplicationIcon(pkgName);
            if (defaultDrawable instanceof BitmapDrawable) {
                dw = defaultDrawable;
            } else {
                dw = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return dw;
    }


    /**
     * Opens the page through openFacebookOrWeb, first in the com.facebook.katana package and then
     * in any handler, falling back to the web address.
     */
    public static boolean openFacebookPage(Context context) {
        return SystemUtils.openFacebookOrWeb(context, "fb://" + "page/100000000000000", "https://www.facebook.com/" + "ExamplePage-100000000000000/");
    }


    /**
     * 从APK文件中读取Icon
     */
    private static Drawable loadApkIcon(Context context, String sourceDir) {
        //Get icon from apk
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Parses the archive at sourceDir without installing it; null means the file is
            // missing or not a readable package.
            pi = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ApplicationInfo ai = pi.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon read the icon resource
                // from that file.
                ai.sourceDir = sourceDir;
                ai.publicSourceDir = sourceDir;

                try {
                    return ai.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds this process's name by matching its pid in the running-process list; null when the
     * service or the list is unavailable or the pid is absent.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return null;

        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = manager.getRunningAppProcesses();
        if (appProcessInfoList == null)
            return null;

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            if (appProcessInfo != null && appProcessInfo.pid == pid) {
                return appProcessInfo.processName;
            }
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static UsageStatsManager getUsageStatsManager(Context context) {
        UsageStatsManager manager;
        // From Lollipop MR1 the lookup is made directly; on earlier levels the same lookup is
        // wrapped so any throwable yields null, which every caller treats as no usage data.
        if (PlatformConfig.IS_LOLLIPOP_MR1) {
            // use the well typed method if possible
            manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        } else {
            // add exception protection just in case
            try {
                manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            } catch (Throwable throwable) {
                manager = null;
                throwable.printStackTrace();
            }
        }
        return manager;
    }

    /**
     * Ignores its context argument and checks with the application context. Both paths end in
     * hasUsageStats, so the split only chooses which API-level guard applies, and below Lollipop
     * the answer is always false.
     */
    public static boolean hasUsageAccess(Context context) {
        boolean hasAccess = false;
        if (PlatformConfig.IS_LOLLIPOP_MR1) {
            hasAccess = hasUsageAccessV22(SecurityApplication.getAppContext());
        } else if (PlatformConfig.IS_LOLLIPOP) {
            hasAccess = hasUsageAccessV21(SecurityApplication.getAppContext());
        }
        return hasAccess;
    }

    /**
     * Returns false below Lollipop MR1 without querying anything.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean hasUsageAccessV22(Context context) {
        boolean hasAccess = false;
        if (PlatformConfig.IS_LOLLIPOP_MR1) {
            UsageStatsManager manager = getUsageStatsManager(context);
            hasAccess = hasUsageStats(manager);
        }
        return hasAccess;
    }

    /**
     * Returns false below Lollipop without querying anything.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccessV21(Context context) {
        boolean hasAccess = false;
        // we need to check api level here since there is no such permission before api level #21
        if (PlatformConfig.IS_LOLLIPOP) {
            UsageStatsManager manager = getUsageStatsManager(context);
            hasAccess = hasUsageStats(manager);
        }
        return hasAccess;
    }

    /**
     * Tries the usage-access screen, then security settings, then the main settings screen, and
     * starts only the first one some activity can handle; if none resolves, nothing happens.
     */
    public static void openUsageAccessSettings(Context context) {
        String[] actions = {Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_SECURITY_SETTINGS, Settings.ACTION_SETTINGS};

        for (int i = 0; i < actions.length; i++) {
            Intent intent = new Intent(actions[i]);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(0x00800000); // Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.addFlags(0x40000000); // Intent.FLAG_ACTIVITY_NO_HISTORY

            if (SystemUtils.canResolveIntent(context, intent)) {
                context.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Picks the detection path by API level: Lollipop MR1 and later use usage events only, plain
     * Lollipop adds the legacy fallback, and earlier levels read the top task. On Lollipop and
     * later without usage access no detection runs, and the placeholder below is returned.
     */
    public static ComponentName getForegroundActivity(Context context) {
        ComponentName foreground_activity = null;
        if (PlatformConfig.IS_LOLLIPOP_MR1) {
            if (SystemUtils.hasUsageAccessV22(context)) {
                foreground_activity = SystemUtils.findRecentActivity(context);
            }
        } else if (PlatformConfig.IS_LOLLIPOP) {
            if (SystemUtils.hasUsageAccessV21(context)) {
                foreground_activity = SystemUtils.findTopActivity(context);
            }
        } else {
            foreground_activity = SystemUtils.getTopActivity3(context);
        }
        if (foreground_activity == null)
            // instead of null, we can provide something that is definitely invalid
            foreground_activity = new ComponentName("invalid_package_name", "invalid_activity_name");
        return foreground_activity;
    }

    /**
     * Lists packages that can send to an smsto URI; null when none, as with queryActivityPackages.
     */
    public static List getSmsApps(Context context) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:1234"));
        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return SystemUtils.queryActivityPackages(context, smsIntent);
    }

    /**
     * Lists packages that handle a mailto send, with the same null-when-none rule.
     */
    public static List getEmailApps(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:xxxx@qq.com"));
        emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return SystemUtils.queryActivityPackages(context, emailIntent);
    }

    /**
     * Lists packages that answer the main settings action; null when none.
     */
    public static List getSettingsApps(Context context) {
        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        return SystemUtils.queryActivityPackages(context, settingsIntent);
    }
}
