package unnamed;

/**
 * One third-party ad of an SDK ad result (a Facebook NativeAd, an AdMob native ad, ...).
 */
public class AdWrapper {
    private final Object ad;

    public AdWrapper(Object ad) {
        this.ad = ad;
    }

    public Object getAd() {
        return ad;
    }
}
