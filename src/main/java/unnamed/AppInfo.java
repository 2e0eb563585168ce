package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elrevex.security.R;

/**
 * Facts about this build and its install: distribution channel, install source, version, product
 * id and whether the app is protected against uninstalling.
 */
public class AppInfo {
    /**
     * The product id of this app (ProductId 7, as SecurityApplication gives the charge locker).
     */
    private static final int PRODUCT_ID = 7;

    /**
     * Install sources: 1 = installed by Google Play, 2 = any other way.
     */
    private static final int SOURCE_GOOGLE_PLAY = 1;
    private static final int SOURCE_OTHER = 2;

    public static String getChannel(Context context) {
        return context.getString(R.string.app_channel);
    }

    public static int getInstallSource(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return "com.android.vending".equals(installer) ? SOURCE_GOOGLE_PLAY : SOURCE_OTHER;
        } catch (IllegalArgumentException e) {
            return SOURCE_OTHER;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getProductId() {
        return PRODUCT_ID;
    }

    /**
     * Protected means advanced protection is on: the app is a device administrator.
     */
    public static boolean isProtected(Context context) {
        return SystemUtils.isDeviceAdminActive(context);
    }
}
