/*
 * Holds static device facts: release-level flags read from Build.VERSION, mode constants,
 * model-name tables and carrier codes. The flags are evaluated once, when the class is first
 * initialized. The only method returns the running SDK level. Fields not marked final can be
 * reassigned by other code at runtime.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public class DeviceCapabilities {

    public static int THRESHOLD = 72;
    /**
     * Both start false, and nothing in this class sets them.
     */
    private static boolean stateChecked = false;
    private static boolean stateResult = false;
    /**
     * Three mode values numbered 0 to 2; because they are not final, they are not compile-time
     * constants.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_DOUBLE = 2;
    public static boolean supportsFroyo = Build.VERSION.SDK_INT >= 8;
    public static boolean supportsHoneycomb = Build.VERSION.SDK_INT >= 11;
    public static boolean supportsHoneycombMr1 = Build.VERSION.SDK_INT >= 12;
    public static boolean supportsIceCreamSandwich = Build.VERSION.SDK_INT >= 14;
    public static boolean needsIcsFix = Build.VERSION.SDK_INT >= 15 && Build.VERSION.RELEASE.equals("4.0.4");
    public static boolean supportsJellyBean = Build.VERSION.SDK_INT >= 16;
    public static final boolean supportsJellyBeanMr2 = Build.VERSION.SDK_INT >= 18;
    public static final boolean supportsKitKat = Build.VERSION.SDK_INT >= 19;
    public static final boolean supportsLollipop = Build.VERSION.SDK_INT >= 21;
    /**
     * The inverse of supportsHoneycomb at initialization: true below SDK 11.
     */
    public static boolean legacyDevice = Build.VERSION.SDK_INT < 11;

    private static Method cachedMethod = null;

    private static final String[] KNOWN_3G_DEVICES = new String[] { "3GW100", "3GW101", "3GC100", "3GC101" };

    /**
     * Letter-case variants appear as separate entries, for example both "m9" and "M9".
     */
    private static final String[] MODELS_WITH_UPSTREAM_ISSUES = new String[] { "m9", "M9", "mx", "MX" };
    private static final String[] MODELS_WITH_HORIZONTAL_REFRESH_ISSUES = new String[] { "m9", "M9" };

    private static final String[] MODELS_WITH_SINGLE_QUERY_ISSUES = new String[] { "D2-0082", "d2-0082" };

    private static final String[] htcModels = new String[] { "HTC One X", "HTC One S", "HTC Butterfly", "HTC One XL", "htc one xl", "HTC Droid Incredible 4G LTE", "HTC 802w" };
    private static final String[] lgModels = new String[] { "HTC One_M8", "LG-F460K", "LG-D850", "LG-D851", "LG-D855", "LG G3", "VS985 4G", "LG-D724", "G Vista" };
    private static final String[] motorolaModels = new String[] { "xt1030", "xt1080", "droid ultra", "droid maxx" };
    public static String carrierCmCode = "cm";
    public static String carrierCtCode = "ct";
    public static String carrierCuCode = "cu";
    private static boolean adsEnabled = false;
    private static boolean loggingEnabled = false;
    private static boolean isHtcModel = false;
    private static boolean isLgModel = false;

    /**
     * Reads Build.VERSION.SDK_INT on each call instead of returning one of the cached flags.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
