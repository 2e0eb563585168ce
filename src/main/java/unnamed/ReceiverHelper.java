package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Makes sure a manifest receiver of this package is enabled.
 */
public class ReceiverHelper {

    public static void register(Context context, String receiverClassName) {
        PackageManager manager = context.getPackageManager();
        ComponentName component = new ComponentName(context, receiverClassName);
        if (manager.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            manager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
