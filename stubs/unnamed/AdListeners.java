// Stand-in for the commerce ad SDK's split listener types (load results and ad events), as used by
// AdLoaderTask.
package unnamed;

public final class AdListeners {
    private AdListeners() {
    }

    public interface AdLoadListener {
        void onAdFail(int code);

        void onAdImageFinish(AdInfo info);

        void onAdLoaded(boolean success, AdInfo info);

        /** Lets the caller set how many ads to ask for before the request goes out. */
        boolean setRequestCount(PlacementSetting setting);
    }

    public interface AdEventListener {
        void onAdShowed(Object ad);

        void onAdClosed(Object ad);

        void onAdClicked(Object ad);
    }
}
