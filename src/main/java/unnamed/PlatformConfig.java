package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Build and platform flags: product code, feature switches and what the running Android version
 * supports.
 */
public final class PlatformConfig {
    /** Product code of this app in the statistics service. */
    private static final int PRODUCT_CODE = 37;
    /** Builds for restricted markets leave out features the market does not allow. */
    private static final boolean RESTRICTED_BUILD = false;

    public static final boolean IS_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean IS_LOLLIPOP_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;

    /** Translucent status and navigation bars exist from KitKat on. */
    public static final boolean translucentBarsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /** Before Lollipop the front app is readable without usage access, so there is nothing to ask. */
    public static final boolean SKIP_PERMISSION_CHECK = !IS_LOLLIPOP;
    /** Notification listeners, which the notification manager needs, exist from API 18 on. */
    public static final boolean notificationManagerEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    /** Restricted builds hide the notification manager. */
    public static final boolean hideNotificationManager = true;
    /** Switch for the app-switch watcher of the boost protector. */
    public static final boolean appWatcherDisabled = false;
    /** Apps may add TYPE_TOAST windows without permission only before Android 8. */
    public static final boolean toastWindowAvailable = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    /** Canvas.clipPath works on hardware layers from API 18 on. */
    public static final boolean clipPathSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    /** The app window is hardware accelerated (the default from API 14 on). */
    public static final boolean hardwareAccelerated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private PlatformConfig() {
    }

    public static int getProductCode(Context context) {
        return PRODUCT_CODE;
    }

    public static boolean isRestrictedBuild() {
        return RESTRICTED_BUILD;
    }

    /**
     * Overlays may cover the status bar from KitKat on, where immersive mode exists.
     */
    public static boolean isFullScreenAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Views that clip to a path need a software layer where hardware clipPath is missing.
     */
    public static boolean forceSoftwareLayer() {
        return !clipPathSupported;
    }

    /**
     * Screens at least 640 dp high get larger margins.
     */
    public static boolean isLargeScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels / metrics.density >= 640;
    }

    /**
     * Tag of the purchase reports: package name and version code.
     */
    public static String getReportTag(Context context) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "_" + versionCode;
    }
}
