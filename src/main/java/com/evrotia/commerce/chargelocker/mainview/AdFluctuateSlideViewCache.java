/*
 * Shows an ad slide view that gets its ad from the AdScheduler singleton and serves as that
 * scheduler's AdListener. loadAd flags a request and passes this view to applyAd. onAdLoaded shows
 * a Facebook ad (type 2) or an offline ad (type 0) through the base class, records the show and
 * its statistics, and keeps the bean for isAdValid. Any other outcome hides the ad views and
 * clears the in-flight flag. Click reports depend on the ad type and on whether the user dragged
 * the ad open.
 */
package com.evrotia.commerce.chargelocker.mainview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.ads.NativeAd;

import unnamed.AdBean;
import unnamed.AdListener;
import unnamed.AdRequestDispatcher;
import unnamed.AdScheduler;
import unnamed.AsyncExecutor;
import unnamed.ChargeLockerManager;
import unnamed.FbAdBean;
import unnamed.LockerStatistics;
import unnamed.Logger;
import unnamed.OfflineAd;
import unnamed.OfflineAdBean;

public class AdFluctuateSlideViewCache extends AdFluctuateSlideViewBase implements AdListener {

    /**
     * Holds -1 until an ad is shown. Field initializers run after the base constructor, which has
     * already called loadAd.
     */
    public int adType = -1;
    protected String logTag = "ADView_Cache";
    private AdScheduler adManager;
    private String adPosId;
    protected int price;
    private AdBean cachedAd;

    public AdFluctuateSlideViewCache(Context context) {
        // canShowAd decides whether the base class builds an ad view and requests ads at all.
        super(context, ChargeLockerManager.getInstance(context).canShowAd());
        Logger.a(logTag, "创建");
    }

    public AdFluctuateSlideViewCache(Context context, AttributeSet attrs) {
        super(context, attrs, ChargeLockerManager.getInstance(context).canShowAd());
        Logger.a(logTag, "创建");
    }

    @Override
    protected void loadAd() {
        // isLoadAd is cleared only on failure paths. After a successful show it stays true, so
        // checkAndLoadAd does not request again.
        isLoadAd = true;
        adManager = AdScheduler.getInstance(context);
        adManager.applyAd(this);
    }

    @Override
    public void onAdClosed(Object bean) {

    }

    @Override
    public void onAdFailed(int errorCode) {

        AsyncExecutor.postToMain(new Runnable() {

            @Override
            public void run() {
                adView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
            }
        });
        isLoadAd = false;
    }

    @Override
    public void onAdClicked(Object bean) {
        // "888" marks offline ads. Every other value, including the initial -1, reports "511".
        String sourceCode = adType == 0 ? "888" : "511";
        // "2" reports a click after a manual drag-open and "1" reports any other click. The flag
        // is reset afterwards so the next click starts fresh.
        if (isDragOpened) {
            LockerStatistics.logAdAction(context, adPosId, String.valueOf(ChargeLockerManager.getInstance(context).getServerMode3()), "2", sourceCode);
        } else {
            LockerStatistics.logAdAction(context, adPosId, String.valueOf(ChargeLockerManager.getInstance(context).getServerMode3()), "1", sourceCode);
        }
        isDragOpened = false;
        ChargeLockerManager.getInstance(context).setForceEnabled(true);
    }

    @Override
    public void onAdLoaded(AdBean bean) {
        if (bean != null) {
            // Beans of any other type, or with a null inner ad, fall through to the hiding code
            // below.
            if (bean.getAdType() == 2) {// 显示facebook广告
                FbAdBean fbBean = (FbAdBean) bean;
                NativeAd nativeAd = fbBean.getNativeAd();
                if (nativeAd != null) {
                    ChargeLockerManager.getInstance(context).recordAdShowCount();
                    Logger.a(logTag, "fb本地缓存广告有效展示");
                    adPosId = fbBean.getPlacementId() + "";
                    adType = 2;
                    price = bean.getModuleId();
                    adReady = true;
                    showFbAd(nativeAd);
                    LockerStatistics.logAdShow(context, adPosId, String.valueOf(price), "511");
                    // Keeping the bean lets isAdValid judge later whether checkAndLoadAd must
                    // reload.
                    cachedAd = bean;
                    return;
                }
            } else if (bean.getAdType() == 0) {
                OfflineAdBean offlineBean = (OfflineAdBean) bean;
                OfflineAd offlineAd = offlineBean.getOfflineAd();
                if (offlineAd != null) {
                    ChargeLockerManager.getInstance(context).recordAdShowCount();
                    Logger.a(logTag, "离线本地缓存广告有效展示");
                    adPosId = String.valueOf(offlineAd.getAdId());
                    price = offlineBean.getModuleId();
                    adReady = true;
                    adType = 0;
                    showOfflineAd(offlineAd);

                    AdRequestDispatcher.onAdShown(context, offlineAd, null, null);
                    LockerStatistics.logAdShow(context, String.valueOf(offlineBean.getOfflineAd().getAdId()), String.valueOf(price), "888");
                    cachedAd = bean;
                    return;
                }
            }
        }

        // Reached when bean is null, its type is unhandled, or its inner ad is null.
        AsyncExecutor.postToMain(new Runnable() {

            @Override
            public void run() {
                adView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
            }
        });
        isLoadAd = false;
    }

    @Override
    protected boolean isAdValid() {
        boolean isAdValid = false;
        // With no cached bean the ad counts as invalid. Otherwise the result comes from the bean's
        // own isValid check with the fixed argument.
        if (cachedAd != null) {
            if (cachedAd.isValid(43200000)) {
                Logger.a(logTag, "广告可效性判断->有效");
                isAdValid = true;
            } else {
                Logger.a(logTag, "广告可效性判断->无效");
            }
        } else {
            Logger.a(logTag, "广告可效性判断->没广告");
        }
        return isAdValid;
    }
}
