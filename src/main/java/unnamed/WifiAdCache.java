/*
 * Holds at most one preloaded ad, which stays valid for 45 minutes. init creates the singleton,
 * which waits for an app-ready event before it subscribes to ad, page and flag events on the event
 * bus. A request is made only after onLastPage, while no load is running, no unexpired ad is held
 * and the network is available. The first ad of a matching response is stored, and the listener is
 * told.
 */
package unnamed;

import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;

public class WifiAdCache {

    private static final String TAG = WifiAdCache.class.getSimpleName();

    private static WifiAdCache instance;
    private Context appContext;
    private boolean loading = false;


    /**
     * 45 minutes in milliseconds, 2,700,000.
     */
    private static final long expireTime = 45 * 60 * 1000;
    private long loadTime;
    private boolean requestAdByLastPage;

    private AdHolder ad;

    public interface AdCacheListener {
        void onAdReady();
    }

    private AdCacheListener listener;
    private boolean subscribed = false;




    private final Object eventSubscriber = new Object() {

        public void onEventMainThread(AdListWrapper wrapper) {
            // Only responses carrying the same code passed to load in requestAd are taken.
            if (wrapper.hasCode(22)) {
                loading = false;
                AdInfo adInfo = wrapper.getResponse();

                ArrayList<AdBundle> adBundles = wrapper.getAds();
                if (adBundles != null) {
                    // 只取第一个广告
                    for (AdBundle bundle : adBundles) {
                        AdHolder adHolder = AdAdapter.createAd(bundle, adInfo);
                        onAdLoaded(adHolder);
                        break;
                    }
                }
            }
        }

        public void onEventMainThread(AdStateEvent event) {
        }

        // A page event clears the loading flag even if no response came, then retries.
        public void onEventMainThread(PageEvent pageEvent) {
            loading = false;
            tryRequestAd();
        }

        public void onEventMainThread(FlagEvent flagEvent) {
            if (flagEvent.isOn()) {

            }
        }
    };

    private WifiAdCache(Context context) {
        this.appContext = context.getApplicationContext();
        // This subscriber removes itself on the first app-ready event, so subscribe runs once per
        // instance.
        SecurityApplication.getEventBus().register(new EventSubscriber<AppReadyEvent>() {
            @Override
            public void onEventMainThread(AppReadyEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                subscribe();
            }
        });

    }


    public static WifiAdCache getInstance() {
        // Null until init has been called.
        return instance;
    }

    public static void init(Context context) {
        instance = new WifiAdCache(context);
    }

    private void onAdLoaded(AdHolder advertisementHolder) {
        this.loadTime = System.currentTimeMillis();
        this.ad = advertisementHolder;
        if (listener != null) {
            listener.onAdReady();
        }
    }


    private void subscribe() {
        SecurityApplication.getEventBus().register(eventSubscriber);
        subscribed = true;


    }

    private void tryRequestAd() {

        if (subscribed) {

            // Set only by onLastPage and never cleared here, so once a last page has been reached,
            // every later page event may request.
            if (!requestAdByLastPage) {
                Logger.debug(TAG, "!mRequestAdByLastPage");
                return;
            }

            if (loading) {
                Logger.debug(TAG, "mLoadingAd");
                return;
            }

            // loadTime starts at zero, so before any ad has loaded this always reports expired,
            // which has no effect because ad is still null.
            checkExpiry();

            if (ad == null) {
                if (!NetworkUtil.isNetworkAvailable(appContext)) {
                    Logger.debug(TAG, "!NetworkUtil.isNetworkOK");
                    return;
                }
                requestAd();
            }
        }
    }


    private void requestAd() {
        loading = true;
        AdLoader.getInstance().load(22, 1, false);
    }

    private boolean isExpired() {
        // An ad loaded at time t expires once more than 2,700,000 ms have passed.
        return System.currentTimeMillis() - loadTime > expireTime;
    }

    private void checkExpiry() {
        if (isExpired()) {
            Logger.debug(TAG, "ad is expired");
            ad = null;
        }
    }

    public void setListener(AdCacheListener listener) {
        this.listener = listener;
    }


    public void onLastPage() {
        this.requestAdByLastPage = true;
        tryRequestAd();
    }

    public boolean hasAd() {
        checkExpiry();
        return ad != null;
    }

    public AdHolder getAd() {
        checkExpiry();
        return this.ad;
    }

    /**
     * Does not reset loadTime, and does not start a new request by itself.
     */
    public void clearAd() {
        this.ad = null;
    }
}
