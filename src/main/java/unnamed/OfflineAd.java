package unnamed;

/**
 * An offline (own-network) ad as the ad SDK delivers it: app name, id, icon and banner urls and
 * descriptions.
 */
public class OfflineAd {
    private final long adId;
    private final String name;
    private final String iconUrl;
    private final String bannerUrl;
    private final String description;
    private final String shortDescription;

    public OfflineAd(long adId, String name, String iconUrl, String bannerUrl, String description,
                     String shortDescription) {
        this.adId = adId;
        this.name = name;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.description = description;
        this.shortDescription = shortDescription;
    }

    public long getAdId() {
        return adId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
