// Stand-in for the WeCloud push SDK's id store: the push id this device is known by. The real SDK
// gets it from the push server; here it is made once on this device and kept.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GoIdManager {
    public static synchronized String getGoId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wecloud_push", Context.MODE_PRIVATE);
        String goId = prefs.getString("go_id", null);
        if (goId == null) {
            goId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("go_id", goId).apply();
        }
        return goId;
    }
}
