package com.evrotia.commerce.chargelocker.mainview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.ads.NativeAd;

import java.util.List;

import unnamed.AdInfo;
import unnamed.AdSdk;
import unnamed.AdWrapper;
import unnamed.AsyncExecutor;
import unnamed.ChargeLockerManager;
import unnamed.LockerStatistics;
import unnamed.Logger;
import unnamed.OfflineAd;

/**
 * Charge-locker ad view fed straight by an ad SDK request: the loaded Facebook or offline ad is
 * shown (and counted), a failure hides the ad slot. An ad stays valid for 12 hours.
 */
public class AdFluctuateSlideView extends AdFluctuateSlideViewBase implements AdSdk.AdListener {

    private static final long AD_VALID_TIME = 12 * 60 * 60 * 1000L;

    /** Module id of the request; subclasses set it when they load. */
    public int adType = -1;
    protected String logTag = "ADView";
    private long adShowTime;
    private String adPosId;
    private String adCode = "511";

    public AdFluctuateSlideView(Context context, boolean isAdShow) {
        super(context, isAdShow);
    }

    public AdFluctuateSlideView(Context context, AttributeSet attrs, boolean isAdShow) {
        super(context, attrs, isAdShow);
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean isAdValid() {
        return adShowTime > 0 && System.currentTimeMillis() - adShowTime < AD_VALID_TIME;
    }

    @Override
    public void onAdFail(int code) {
        Logger.log(logTag, "onAdFail: " + code);
        isLoadAd = false;
        LockerStatistics.logAdFail(context, String.valueOf(adType), String.valueOf(code), "511");
        AsyncExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setVisibility(View.INVISIBLE);
                }
                scrollView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onAdShowed(Object ad) {
    }

    @Override
    public void onAdImageFinish(AdInfo info) {
    }

    @Override
    public void onAdInfoFinish(boolean success, AdInfo info) {
        isLoadAd = false;
        if (!success || info == null || adView == null) {
            onAdFail(-1);
            return;
        }
        if (info.getAdType() == AdInfo.TYPE_OFFLINE) {
            List<OfflineAd> offlineAds = info.getOfflineAds();
            if (offlineAds != null && !offlineAds.isEmpty()) {
                OfflineAd offlineAd = offlineAds.get(0);
                onShown(String.valueOf(offlineAd.getAdId()), "888");
                showOfflineAd(offlineAd);
                return;
            }
        } else if (info.getAdType() == AdInfo.TYPE_SDK && info.getResultGroup() != null) {
            for (AdWrapper wrapper : info.getResultGroup().getAdWrappers()) {
                if (wrapper.getAd() instanceof NativeAd) {
                    String[] ids = info.getModuleInfo() == null ? null : info.getModuleInfo().getAdIds();
                    onShown(ids != null && ids.length > 0 ? ids[0] : "", "511");
                    showFbAd((NativeAd) wrapper.getAd());
                    return;
                }
            }
        }
        onAdFail(-1);
    }

    private void onShown(String posId, String adCode) {
        adPosId = posId;
        this.adCode = adCode;
        adReady = true;
        adShowTime = System.currentTimeMillis();
        ChargeLockerManager.getInstance(context).recordAdShowCount();
        LockerStatistics.logAdShow(context, posId, String.valueOf(adType), adCode);
    }

    @Override
    public void onAdClosed(Object ad) {
    }

    @Override
    public void onAdClicked(Object ad) {
        LockerStatistics.logAdAction(context, adPosId, String.valueOf(ChargeLockerManager.getInstance(context).getServerMode3()),
                isDragOpened ? "2" : "1", adCode);
        isDragOpened = false;
        ChargeLockerManager.getInstance(context).setForceEnabled(true);
    }
}
