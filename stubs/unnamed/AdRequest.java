// Stand-in for the commerce ad SDK's ad request and its builder (one builder for all callers).
package unnamed;

import android.content.Context;

public class AdRequest {
    public final Context context;
    public final int moduleId;
    public final Object listener;
    public final Object eventListener;
    public final String country;
    public final String buyUserChannel;
    public final Integer installDays;
    public final int[] adTypes;
    public final int adNetwork;

    private AdRequest(AdRequestBuilder b) {
        context = b.context;
        moduleId = b.moduleId;
        listener = b.listener;
        eventListener = b.eventListener;
        country = b.country;
        buyUserChannel = b.buyUserChannel;
        installDays = b.installDays;
        adTypes = b.adTypes;
        adNetwork = b.adNetwork;
    }

    public static class AdRequestBuilder {
        private final Context context;
        private final int moduleId;
        private final Object listener;
        private Object eventListener;
        private String country;
        private String buyUserChannel;
        private Integer installDays;
        private int[] adTypes;
        private int adNetwork;
        private Integer[] filterTypes;
        private boolean needDownloadIcon = true;
        private boolean needDownloadBanner = true;
        private boolean needPreResolve;
        private boolean preResolveBeforeShow;
        private boolean requestAdData;
        private boolean debug;

        /** listener: an AdSdk.AdListener, AdLoader2.AdListener or AdListeners.AdLoadListener. */
        public AdRequestBuilder(Context context, int moduleId, Object extra, Object listener) {
            this.context = context;
            this.moduleId = moduleId;
            this.listener = listener;
        }

        public AdRequestBuilder setListener(AdListeners.AdEventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public AdRequestBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AdRequestBuilder setInstallDays(Integer installDays) {
            this.installDays = installDays;
            return this;
        }

        public AdRequestBuilder setBuyUserChannel(String channel) {
            this.buyUserChannel = channel;
            return this;
        }

        public AdRequestBuilder setAdTypes(int[] adTypes) {
            this.adTypes = adTypes;
            return this;
        }

        public AdRequestBuilder setAdNetwork(int adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public AdRequestBuilder setFilterTypes(Integer[] filterTypes) {
            this.filterTypes = filterTypes;
            return this;
        }

        public AdRequestBuilder setNeedDownloadIcon(boolean need) {
            this.needDownloadIcon = need;
            return this;
        }

        public AdRequestBuilder setNeedDownloadBanner(boolean need) {
            this.needDownloadBanner = need;
            return this;
        }

        public AdRequestBuilder setNeedPreResolve(boolean need) {
            this.needPreResolve = need;
            return this;
        }

        public AdRequestBuilder setPreResolveBeforeShow(boolean pre) {
            this.preResolveBeforeShow = pre;
            return this;
        }

        public AdRequestBuilder setRequestAdData(boolean request) {
            this.requestAdData = request;
            return this;
        }

        public AdRequestBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
