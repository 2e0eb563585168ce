package unnamed;

import android.content.Context;

/**
 * The install stamp stored under key_install_after_170_first_time: the app's first install time
 * in seconds.
 */
public class InstallStamp {

    public static int getStamp(Context context) {
        long installTime = SystemUtils.getPackageInstallTime(context, context.getPackageName());
        return (int) (installTime / 1000L);
    }
}
