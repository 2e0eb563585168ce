package unnamed;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device facts the charge locker is started with (ChargeLockerApi.init): model, maker,
 * Android version and language.
 */
public class DeviceInfo {
    public static String getInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("release", Build.VERSION.RELEASE);
            info.put("lang", Locale.getDefault().toString());
        } catch (JSONException e) {
            // put only fails for non-finite numbers; none are written
        }
        return info.toString();
    }
}
