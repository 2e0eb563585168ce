package unnamed;

/**
 * A PubNative ad as the ad SDK delivers it: its app name, click url and icon url.
 */
public class SourceAd {
    private final String title;
    private final String clickUrl;
    private final String iconUrl;

    public SourceAd(String title, String clickUrl, String iconUrl) {
        this.title = title;
        this.clickUrl = clickUrl;
        this.iconUrl = iconUrl;
    }
}
