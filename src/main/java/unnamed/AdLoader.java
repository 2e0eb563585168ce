package unnamed;

import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

/**
 * Entry point for loading the ads of an entrance: hands the request to the app's AdDataManager,
 * whose result comes back on the event bus as an AdListWrapper with the entrance as code.
 */
public class AdLoader {
    private static AdLoader instance;
    private final Context context;
    private final AdDataManager dataManager;

    private AdLoader(Context context) {
        this.context = context.getApplicationContext();
        this.dataManager = new AdDataManager(this.context);
    }

    public static synchronized AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader(SecurityApplication.getAppContext());
        }
        return instance;
    }

    /**
     * refresh false serves a cached result when there is one; true always asks the SDK again.
     */
    public void load(int entrance, int adNetwork, boolean refresh) {
        if (refresh) {
            dataManager.loadAdWithRefresh(entrance, adNetwork, context, false);
        } else {
            dataManager.loadAd(entrance, adNetwork, context);
        }
    }

    public String getAdvertisingId() {
        return DeviceUtil.getAdvertisingId(context);
    }
}
