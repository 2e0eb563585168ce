// Stand-in for the commerce ad SDK's request entry point. No ad server can be had here, so every
// request answers "no ad": the request's listener gets onAdFail(NO_AD) on the main thread, as the
// SDK reports an empty ad list. Shown offline ads are only counted.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdRequestDispatcher {
    /** The SDK's code for "the ad info list is empty". */
    public static final int NO_AD = 21;

    private static Context appContext;
    private static String productKey;
    private static String channel;
    private static int shownCount;

    private AdRequestDispatcher() {
    }

    public static void init(Context context, String processName, String productKey, String productId,
                            String advertisingId, String channel, String dataChannel, String entranceId) {
        appContext = context.getApplicationContext();
        AdRequestDispatcher.productKey = productKey;
        AdRequestDispatcher.channel = channel;
    }

    public static void dispatch(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object l = request.listener;
                if (l instanceof AdSdk.AdListener) {
                    ((AdSdk.AdListener) l).onAdFail(NO_AD);
                } else if (l instanceof AdLoader2.AdListener) {
                    ((AdLoader2.AdListener) l).onAdFail(NO_AD);
                } else if (l instanceof AdListeners.AdLoadListener) {
                    ((AdListeners.AdLoadListener) l).onAdFail(NO_AD);
                }
            }
        });
    }

    public static void onAdShown(Context context, OfflineAd ad, Object extra, Object listener) {
        shownCount++;
    }
}
