/*
 * Sets the rate-dialog show count in ConfigManager to 2, only when a ConfigManager exists and
 * reports an upgraded install.
 */
package unnamed;

public class RateDialogHelper {

    public static void markRateDialogShown(){
        ConfigManager config = AppComponents.getInstance().getConfigManager();
        if(config == null || !AppComponents.getInstance().getConfigManager().isUpgraded()){
            return;
        }
        config.putInt("key_rate_dialog_show_times", 2);
    }
}
