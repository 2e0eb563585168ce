package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * App-level facts for the ad code.
 */
public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /**
     * The RTB ad server has a primary host for devices in mainland China and a secondary one for
     * the rest; the country comes from the SIM, else from the locale.
     */
    public static boolean usePrimaryHost(Context context) {
        String country = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }
}
