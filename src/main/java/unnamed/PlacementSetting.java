package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's setting for one placement of a module: its network type, ad id, how many ads to
 * load, and its sub-placements.
 */
public class PlacementSetting {
    /** Network types; only native-ads networks load several ads in one request. */
    public static final int TYPE_OFFLINE = 0;
    public static final int TYPE_FACEBOOK_NATIVE = 2;

    private final int adType;
    private final String adId;
    private int adCount = 1;
    private final List<PlacementSetting> subSettings = new ArrayList<PlacementSetting>();

    public PlacementSetting(int adType, String adId) {
        this.adType = adType;
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public List<PlacementSetting> getSubSettings() {
        return subSettings;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public static boolean supportsAdCount(PlacementSetting setting) {
        return setting != null && setting.adType == TYPE_FACEBOOK_NATIVE;
    }
}
