/*
 * Keeps a whitelist of package names in the private preferences file "app_white_list". The key of
 * that same name holds the list as a comma-separated string with a leading and trailing comma,
 * such as ",com.a,com.b,", and each listed package also gets its own key holding its VirusBean as
 * JSON. Adding appends to the list and stores the JSON; removing deletes both.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elrevex.security.scan.result.bean.VirusBean;

public class WhiteListStore {

  private static String KEY_SEP = ",";

  private static final String APP_WHITE_LIST_FILE_NAME = "app_white_list";
  private static final String DIV = ",";

  /**
   * Defaults to a lone comma, which trims to empty and returns null; ",com.a,com.b," trims to
   * "com.a,com.b" and splits into two names.
   */
  public static String[] getWhiteList(Context context) {
    String value = getValue(context, APP_WHITE_LIST_FILE_NAME, KEY_SEP);
    if (value.startsWith(KEY_SEP)) {
      value = value.substring(KEY_SEP.length());
    }

    if (value.endsWith(KEY_SEP)) {
      value = value.substring(0, value.length() - KEY_SEP.length());
    }

    if (!TextUtils.isEmpty(value)) {
      return value.split(KEY_SEP);
    }

    return null;
  }

  public static boolean isInWhiteList(Context context, String pkg) {
    String value = getValue(context, APP_WHITE_LIST_FILE_NAME, KEY_SEP);
    if (TextUtils.isEmpty(value)) {
      value = KEY_SEP;
    }

    // Wrapping the name in commas makes only whole entries match: in ",com.ab," the key ",com.a,"
    // is not found.
    String KEY = KEY_SEP + pkg + KEY_SEP;
    return value.contains(KEY);
  }

  public static void addToWhiteList(Context context, VirusBean virusBean) {
    String value = getValue(context, WhiteListStore.APP_WHITE_LIST_FILE_NAME, DIV);
    if (TextUtils.isEmpty(value)) {
      value = DIV;
    }

    // Nothing checks for an existing entry, so adding the same package twice lists it twice.
    value += virusBean.packageName + DIV;
    putValue(context, APP_WHITE_LIST_FILE_NAME, value);
    putValue(context, virusBean.packageName, virusBean.toJson());
  }

  public static VirusBean getVirusBean(Context context, String pkg) {
    // Looks up the package's own key; with no entry the null default yields null rather than a
    // parse attempt.
    String json = getValue(context, pkg, null);
    if (!TextUtils.isEmpty(json)) {
      return VirusBean.fromJson(json);
    }
    return null;
  }

  public static void removeFromWhiteList(Context context, String pkg) {
    String value = getValue(context, APP_WHITE_LIST_FILE_NAME, DIV);
    // Removes every occurrence of "pkg,": ",com.a,com.b," without com.b becomes ",com.a,", keeping
    // the leading and trailing commas.
    value = value.replace(pkg + DIV, "");
    putValue(context, APP_WHITE_LIST_FILE_NAME, value);
    removeValue(context, pkg);
  }

  private static void removeValue(Context context, String key) {
    SharedPreferences.Editor editor = context.getSharedPreferences(APP_WHITE_LIST_FILE_NAME, Context.MODE_PRIVATE).edit();
    editor.remove(key);
    editor.apply();
  }

  private static void putValue(Context context, String key, String value) {
    SharedPreferences.Editor editor = context.getSharedPreferences(APP_WHITE_LIST_FILE_NAME, Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    editor.apply();
  }

  private static String getValue(Context context, String key, String def) {
    return context.getSharedPreferences(APP_WHITE_LIST_FILE_NAME, Context.MODE_PRIVATE).getString(key, def);
  }
}
