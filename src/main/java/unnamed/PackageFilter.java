/*
 * Static, process-wide filters on package names: a set of exempt packages loaded from resources, a
 * record of when each package was last marked shown, and a name test for phone-related apps. Until
 * loadExemptPackages runs, isExempt returns false for every name.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;

import com.elrevex.security.R;

import java.util.Collections;
import java.util.HashSet;

public class PackageFilter {

    private static HashSet exemptPackages = new HashSet();
    private static SimpleArrayMap lastShownTimes = new SimpleArrayMap();

    public static void loadExemptPackages(Context context) {

        String[] packages = context.getResources().getStringArray(R.array.memory_clean_exempt_packages);
        // Adding into a HashSet means repeated loads create no duplicates.
        Collections.addAll(exemptPackages, packages);
    }

    public static boolean isExempt(String packageName) {

        return exemptPackages.contains(packageName);
    }

    public static boolean isRecentlyShown(String packageName, long currentTime) {
        // Stored marks come from SystemClock.elapsedRealtime, so currentTime must use that clock
        // for the 15000 window to compare correctly. A package never marked is never recent, even
        // during a recent boost.
        Long lastShown = (Long) lastShownTimes.get(packageName);
        return lastShown != null && (currentTime - lastShown.longValue() <= 15000L || BoostProtector.getInstance().isRecentBoost());
    }

    public static boolean isDialerApp(String packageName, boolean isDialer) {
        // isDialer false always gives false. Otherwise "com.android.dialer" matches; substrings
        // are case-sensitive, while only the exact name "android" ignores case.
        return isDialer && (packageName.contains("dialer") || packageName.contains("phone") || packageName.contains("contacts") || packageName.equalsIgnoreCase("android"));
    }

    public static void markShown(String packageName) {
        lastShownTimes.put(packageName, SystemClock.elapsedRealtime());
    }

}
