// Stand-in for the commerce ad SDK's loader callbacks: the ad listener AdDataManager uses and the
// callback of the user-type query.
package unnamed;

public final class AdLoader2 {
    private AdLoader2() {
    }

    public interface AdListener {
        void onAdFail(int code);

        void onAdLoaded(Object ad);

        void onAdInfoLoaded(AdInfo info);

        void onAdInfoFinish(boolean success, AdInfo info);

        void onAdShowed(Object ad);

        void onAdClicked(Object ad);
    }

    public interface ResultCallback {
        void onFail(int state);

        void onResult(UserTypeResult result);
    }
}
