// Stand-in for the commerce ad SDK's ad response: type, offline ads, SDK ad group and module info.
package unnamed;

import android.text.TextUtils;

import java.util.List;

public class AdInfo {
    /** Response types: offline (own) ads and third-party SDK ads. */
    public static final int TYPE_OFFLINE = 0;
    public static final int TYPE_SDK = 2;

    /** The module's configuration: which ad ids run in it and whether it is served by the RTB host. */
    public static class ModuleInfo {
        private final String[] adIds;
        private final boolean rtb;

        public ModuleInfo(String[] adIds, boolean rtb) {
            this.adIds = adIds;
            this.rtb = rtb;
        }

        public String[] getAdIds() {
            return adIds;
        }
    }

    private final int adType;
    private final List<OfflineAd> offlineAds;
    private final AdResultGroup resultGroup;
    private final ModuleInfo moduleInfo;

    public AdInfo(int adType, List<OfflineAd> offlineAds, AdResultGroup resultGroup, ModuleInfo moduleInfo) {
        this.adType = adType;
        this.offlineAds = offlineAds;
        this.resultGroup = resultGroup;
        this.moduleInfo = moduleInfo;
    }

    public int getAdType() {
        return adType;
    }

    public List<OfflineAd> getOfflineAds() {
        return offlineAds;
    }

    public AdResultGroup getResultGroup() {
        return resultGroup;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public static boolean isCheetahModule(ModuleInfo moduleInfo) {
        return moduleInfo != null && moduleInfo.rtb;
    }

    public static boolean isValidSetting(PlacementSetting setting) {
        return setting != null && !TextUtils.isEmpty(setting.getAdId());
    }
}
