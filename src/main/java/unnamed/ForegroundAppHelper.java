/*
 * Answers whether a given package, the home launcher, or nothing identifiable is in the
 * foreground. Each question becomes a package list for ForegroundAppUtil.isTopAppInList, except
 * isTopUnknown, which reads the usage-stats component directly. isTopUnknown first calls
 * initCheckMode so the shared static checkMode is settled before it reads it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ForegroundAppHelper {
    /**
     * Null, empty or whitespace-only names return false without any query; otherwise the name
     * becomes a one-item list, checked with the home flag off.
     */
    public static boolean isPackageOnTop(Context context, String checkPackage) {
        boolean isOnTop = false;

        if (!TextUtils.isEmpty(checkPackage) && !TextUtils.isEmpty(checkPackage.trim())) {
            List packageList = new ArrayList();
            packageList.add(checkPackage);
            isOnTop = ForegroundAppUtil.isTopAppInList(context, packageList, false);
        }

        return isOnTop;
    }

    public static boolean isHomeOnTop(Context context) {
        // An empty or null launcher list returns false; otherwise the list is checked with the
        // flag set, so the stack fallback uses the home lookup.
        List homePList = ForegroundAppUtil.listHomePackages(context);
        return homePList != null && !homePList.isEmpty() ? ForegroundAppUtil.isTopAppInList(context, homePList, true) : false;
    }

    /**
     * True only on Lollipop and later, when the check mode is not the process-based one (1) and
     * usage stats give no component, or give one whose package is empty or the invalid marker.
     */
    public static boolean isTopUnknown(Context context) {
        boolean unknown = false;
        if (PlatformConfig.IS_LOLLIPOP) {
            ForegroundAppUtil.initCheckMode(context);
            if (ForegroundAppUtil.checkMode != 1) {

                ComponentName top = getTopComponentCompat(context);

                if(top != null) {
                    String pkg = top.getPackageName();
                    if(TextUtils.isEmpty(pkg)  || "invalid_package_name".equals(pkg)) {
                        unknown = true;
                    }
                } else {
                    unknown = true;
                }
            }
        }

        return unknown;
    }

    /**
     * Picks the usage-stats reader by platform level; null before Lollipop or when no recent usage
     * stats can be read.
     */
    static ComponentName getTopComponentCompat(Context context) {
        ComponentName top = null;

        if (PlatformConfig.IS_LOLLIPOP_MR1) {
            if(ForegroundAppUtil.isUsageStatsEnabledV22(context)) {
                top = ForegroundAppUtil.getTopComponentV22(context);
            }
        } else if (PlatformConfig.IS_LOLLIPOP) {

            if (ForegroundAppUtil.isUsageStatsEnabled(context)) {
                top = ForegroundAppUtil.getTopComponent(context);
            }
        }
        return top;
    }
}
