package unnamed;

import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;

/**
 * Caches the ad of the scan-finish screens and the lock screen (entrance 20): loadAd asks the ad
 * loader for one, the answer arrives on the event bus, and the listener is told when an ad is
 * ready so the waiting screen can stop its animation. Like WifiAdCache, an ad expires after 45 min.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    /** The entrance this cache loads (see AppAdIdMapper). */
    private static final int ENTRANCE = 20;

    private static final long EXPIRE_TIME = 45 * 60 * 1000;

    private static AdManager instance;

    public interface AdManagerListener {
        void stopRotation();
    }

    private final Context appContext;
    private boolean loading = false;
    private long loadTime;
    private AdHolder ad;
    private AdManagerListener listener;

    /**
     * The event bus finds this handler by method name.
     */
    private final Object eventSubscriber = new Object() {
        public void onEventMainThread(AdListWrapper wrapper) {
            if (!wrapper.hasCode(ENTRANCE) || !loading) {
                return;
            }
            loading = false;
            ArrayList<AdBundle> adBundles = wrapper.getAds();
            if (adBundles == null || adBundles.isEmpty()) {
                Logger.debug(TAG, "no ad");
                return;
            }
            AdHolder holder = AdAdapter.createAd(adBundles.get(0), wrapper.getResponse());
            holder.setPriority(ENTRANCE);
            onAdLoaded(holder);
        }
    };

    private AdManager(Context context) {
        this.appContext = context.getApplicationContext();
        SecurityApplication.getEventBus().register(eventSubscriber);
    }

    public static void init(Context context) {
        instance = new AdManager(context);
    }

    public static AdManager getInstance() {
        return instance;
    }

    private void onAdLoaded(AdHolder holder) {
        loadTime = System.currentTimeMillis();
        ad = holder;
        if (listener != null) {
            listener.stopRotation();
        }
    }

    private void checkExpiry() {
        if (ad != null && System.currentTimeMillis() - loadTime > EXPIRE_TIME) {
            Logger.debug(TAG, "ad is expired");
            ad = null;
        }
    }

    /**
     * Asks for an ad unless one is cached or a request is running; needs the network.
     */
    public void loadAd() {
        checkExpiry();
        if (ad != null || loading) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            Logger.debug(TAG, "network not available");
            return;
        }
        loading = true;
        AdLoader.getInstance().load(ENTRANCE, 1, false);
    }

    /**
     * Stops waiting for the running request: its answer is dropped.
     */
    public void stopLoading() {
        loading = false;
    }

    public boolean hasAd() {
        checkExpiry();
        return ad != null;
    }

    public boolean isAdReady() {
        return hasAd();
    }

    public AdHolder getAd() {
        checkExpiry();
        return ad;
    }

    public AdHolder getCurrentAd() {
        return getAd();
    }

    public void clearCurrentAd() {
        ad = null;
    }

    public void setListener(AdManagerListener listener) {
        this.listener = listener;
    }
}
