package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Device, system and app-version data attached to feedback mails and crash reports.
 */
public final class ReportDeviceInfo {

    private static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Plain text for a mail body, one "name: value" per line.
     */
    public static String getDeviceInfo(Context context, String typeTag) {
        StringBuilder sb = new StringBuilder();
        sb.append("Type: ").append(typeTag).append('\n');
        sb.append("Product: ").append(context.getPackageName()).append('\n');
        sb.append("Version: ").append(versionName(context)).append('\n');
        sb.append("Model: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Language: ").append(Locale.getDefault().toString()).append('\n');
        return sb.toString();
    }

    /**
     * The same data as JSON for a crash report.
     */
    public static JSONObject collect(Context context, String appKey, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", appKey);
            json.put("channel", channel);
            json.put("package", context.getPackageName());
            json.put("version", versionName(context));
            json.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("android", Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("language", Locale.getDefault().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
