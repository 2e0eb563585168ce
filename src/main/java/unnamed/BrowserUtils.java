package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

public class BrowserUtils {

  private static final String PACKAGE_ANDROID_BROWSER = "com.android.browser";
  private static final String PACKAGE_CHROME = "com.android.chrome";

  public static boolean isStockBrowserDefault() {
    return TextUtils.equals(PACKAGE_ANDROID_BROWSER, getDefaultBrowserPackage());
  }

  public static boolean isChromeDefault() {
    return TextUtils.equals(PACKAGE_CHROME, getDefaultBrowserPackage());
  }

  public static boolean isBrowserPackage(String packageName) {
    // Only the stock browser and Chrome package names count; a null or any other name yields
    // false.
    return (PACKAGE_CHROME.equals(packageName)) || (PACKAGE_ANDROID_BROWSER.equals(packageName));
  }

  /**
   * Any exception from the lookup, not just NameNotFoundException, is treated as "not installed".
   */
  public static boolean isChromeInstalled(Context paramContext) {
    PackageManager pm = paramContext.getPackageManager();

    boolean isInstalled = true;

    try {
      pm.getPackageInfo(PACKAGE_CHROME, PackageManager.GET_ACTIVITIES);
    } catch (Exception e) {
      isInstalled = false;
    }

    return isInstalled;
  }

  /**
   * Only NameNotFoundException is caught, so an unknown package gets the bundled default browser
   * icon instead of failing.
   */
  static Drawable loadAppIcon(String paramString) {
    PackageManager pm = SecurityApplication.getAppContext().getPackageManager();
    Drawable localDrawable;
    try {

      localDrawable = pm.getPackageInfo(paramString, PackageManager.GET_ACTIVITIES)
          .applicationInfo.loadIcon(pm);
    } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
      localDrawable = SecurityApplication.getAppContext().getResources().getDrawable(R.drawable.ic_browser_default);
    }
    return localDrawable;
  }

  public static Drawable getDefaultBrowserIcon() {
    Context context = SecurityApplication.getAppContext();
    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
    // 65536 is the same flag value as PackageManager.MATCH_DEFAULT_ONLY used in
    // getDefaultBrowserPackage, so both methods resolve the same activity.
    ResolveInfo localResolveInfo = context.getPackageManager().resolveActivity(localIntent, 65536);
    Drawable localDrawable = null;
    if (localResolveInfo != null)
      localDrawable = loadAppIcon(localResolveInfo.activityInfo.packageName);
    // Covers the case where nothing resolves the intent; loadAppIcon already supplies its own
    // fallback for unknown packages.
    if (localDrawable == null)
      localDrawable = context.getResources().getDrawable(R.drawable.ic_browser_default);
    return localDrawable;
  }

  public static Drawable getChromeIcon() {
    return loadAppIcon(PACKAGE_CHROME);
  }

  public static String getDefaultBrowserPackage() {
    Context context = SecurityApplication.getAppContext();
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

    // Stays empty when no activity resolves, so both "is default" checks then return false.
    String defaultBrowserPkg = "";
    if (resolveInfo != null) {
      defaultBrowserPkg = resolveInfo.activityInfo.packageName;
    }
    return defaultBrowserPkg;
  }
}
