// Stand-in for the commerce ad SDK (not available here): the listener type that
// AdAboveLoader and the charge-locker ad view hand to an ad request.
package unnamed;

public final class AdSdk {
    private AdSdk() {
    }

    public interface AdListener {
        void onAdFail(int code);

        void onAdShowed(Object ad);

        void onAdImageFinish(AdInfo info);

        void onAdInfoFinish(boolean success, AdInfo info);

        void onAdClosed(Object ad);

        void onAdClicked(Object ad);
    }
}
