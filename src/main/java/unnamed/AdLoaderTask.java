/*
 * Requests ads for one module and reports the results to an AdSchedulerCallback. loadAd stores the
 * module id and builds an AdRequest that names this object as both load listener and event
 * listener. It then hands the request to AdRequestDispatcher. setRequestCount sizes the request
 * from the callback's needAdCount. onAdLoaded turns offline or Facebook native results into beans
 * for onSuccess, and onAdFail reports failures. Clicks and closes are passed on to the callback as
 * they arrive.
 */
package unnamed;

import android.content.Context;

import com.facebook.ads.NativeAd;

import java.util.List;

public class AdLoaderTask implements AdListeners.AdEventListener, AdListeners.AdLoadListener {
    private AdSchedulerCallback listener;
    /**
     * True from dispatch in loadAd until onAdLoaded or onAdFail runs.
     */
    private boolean loading = false;
    /**
     * Set by onAdLoaded and not reset anywhere in this class.
     */
    private boolean loaded = false;
    private Context context;
    /**
     * Zero until loadAd sets it; every bean built in onAdLoaded is tagged with it.
     */
    private int moduleId;
    private boolean includeOffline;

    public AdLoaderTask(Context context, AdSchedulerCallback listener, boolean includeOffline) {
        this.context = context;
        this.listener = listener;
        this.includeOffline = includeOffline;
    }

    public int getModuleId() {
        return moduleId;
    }

    @Override
    public void onAdFail(int errorCode) {
        Logger.log("AdLoaderTask", "onAdFail ");
        loading = false;
        listener.onFail(this, errorCode);
    }

    @Override
    public void onAdShowed(Object adObject) {
        Logger.log("AdLoaderTask", "onAdShowed ");
    }

    @Override
    public void onAdImageFinish(AdInfo adInfo) {
        Logger.log("AdLoaderTask", "onAdImageFinish ");

    }

    @Override
    public void onAdLoaded(boolean succ, AdInfo adInfo) {
        Logger.log("AdLoaderTask", "mType : " + adInfo.getAdType());
        if (adInfo.getAdType() == 0) {
            List<OfflineAd> offlineAds = adInfo.getOfflineAds();
            if (offlineAds != null && offlineAds.size() > 0) {
                OfflineAd offlineAd = offlineAds.get(0);
                Logger.log("AdLoaderTask", "离线广告 : " + offlineAd.getName());
                OfflineAdBean bean = new OfflineAdBean(offlineAd, moduleId);
                bean.used = succ;
                listener.onSuccess(this, bean);
            }
        } else if (adInfo.getAdType() == 2) {
            List<AdWrapper> adWrappers = adInfo.getResultGroup().getAdWrappers();
            if (adWrappers != null && adWrappers.size() > 0) {
                for (int i = 0; i < adWrappers.size(); i++) {
                    AdWrapper wrapper = adWrappers.get(i);
                    Object ad = wrapper.getAd();
                    if (ad instanceof NativeAd) {
                        NativeAd nativeAd = (NativeAd) ad;
                        String fbId = "";
                        String[] fbIds = adInfo.getModuleInfo().getAdIds();
                        if (fbIds != null && fbIds.length > 0) {
                            fbId = fbIds[0];
                        }
                        Logger.log("AdLoaderTask", "fb广告网络请求广告成功 mFbId : " + fbId + "，ad:"
                                + (nativeAd.getAdTitle() == null ? "" : nativeAd.getAdTitle()));
                        FbAdBean bean = new FbAdBean(nativeAd, moduleId, fbId);
                        bean.used = succ;
                        listener.onSuccess(this, bean);

                    }
                }
            }
        }
        // Runs even when no bean was delivered, so an empty result ends the load with no callback
        // to the listener.
        loading = false;
        loaded = true;
    }

    @Override
    public boolean setRequestCount(PlacementSetting placementSetting) {
        if (placementSetting != null) {
            int requestCount = listener.needAdCount();
            // always request at least one ad
            if (requestCount == 0) {
                requestCount = 1;
            }
            List<PlacementSetting> subPlacementSettingList = placementSetting.getSubSettings();
            if (subPlacementSettingList != null && subPlacementSettingList.size() != 0) {
                for (PlacementSetting placementElement : subPlacementSettingList) {
                    if (AdInfo.isValidSetting(placementElement)) {
                        if (PlacementSetting.supportsAdCount(placementElement)) {
                            placementElement.setAdCount(requestCount);
                            Logger.log("AdLoaderTask", "设置请求广告的条数是 " + requestCount);
                        }
                    }
                }
            } else {
                if (AdInfo.isValidSetting(placementSetting)) {
                    if (PlacementSetting.supportsAdCount(placementSetting)) {
                        placementSetting.setAdCount(requestCount);
                        Logger.log("AdLoaderTask", "设置请求广告的条数是 " + requestCount);
                    }
                }
            }
        }
        return true;
    }

    public void loadAd(int moduleId) {
        this.moduleId = moduleId;
        Logger.log("AdLoaderTask", "向网络请求fb广告 模块id : " + this.moduleId);
        // Type 3 is always requested; type 0 is added only when includeOffline was set at
        // construction.
        int[] adTypes = includeOffline ? new int[]{0, 3} : new int[]{3};
        String adLocalCountry = ChargeLockerManager.getInstance(context).getLocalCountry();
        int day = (int) ChargeLockerManager.getInstance(context).getInstallDays();

        // Wrapping the context routes activity launches made through it to IntentHelper before
        // they start.
        AdRequest adRequest = new AdRequest.AdRequestBuilder( //
                AdContextWrapper.wrap(context), //
                this.moduleId, //
                null, //
                this).//
                setListener(this).//
                setCountry(adLocalCountry).//
                setInstallDays(Integer.valueOf(day)).//
                setAdTypes(adTypes).build();
        // Set before dispatch, so a callback fired during dispatch can still clear it.
        loading = true;
        AdRequestDispatcher.dispatch(adRequest);
        Logger.log("AdLoaderTask", "loadAd");
    }


    @Override
    public void onAdClosed(Object adObject) {
        Logger.log("AdLoaderTask", "onAdClosed");
        listener.onAdClosed(adObject);
    }

    @Override
    public void onAdClicked(Object adObject) {
        Logger.log("AdLoaderTask", "onAdClicked");
        listener.onAdClicked(adObject);
    }
}
