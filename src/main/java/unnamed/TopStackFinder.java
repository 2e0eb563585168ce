package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Finds the top process without usage access (API 21+): the foreground process whose process
 * state is "top" (the hidden RunningAppProcessInfo.processState, value 2).
 */
public class TopStackFinder {
    private static final int PROCESS_STATE_TOP = 2;

    public static TopStackInfo getTopStack(Context context) {
        return find(context, null);
    }

    /**
     * The same lookup, preferring a home app: the launcher behind the wallpaper is the top when
     * one of its processes is in the foreground.
     */
    public static TopStackInfo getTopStackForHome(Context context) {
        TopStackInfo home = find(context, ForegroundAppUtil.listHomePackages(context));
        return home != null ? home : find(context, null);
    }

    private static TopStackInfo find(Context context, List homePackages) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null || process.pkgList.length == 0) {
                continue;
            }
            if (homePackages != null) {
                if (homePackages.contains(process.pkgList[0])) {
                    return new TopStackInfo(process.pkgList, process.processName);
                }
            } else if (getProcessState(process) == PROCESS_STATE_TOP) {
                return new TopStackInfo(process.pkgList, process.processName);
            }
        }
        return null;
    }

    private static int getProcessState(ActivityManager.RunningAppProcessInfo process) {
        try {
            Field field = ActivityManager.RunningAppProcessInfo.class.getField("processState");
            return field.getInt(process);
        } catch (Exception e) {
            return -1;
        }
    }
}
