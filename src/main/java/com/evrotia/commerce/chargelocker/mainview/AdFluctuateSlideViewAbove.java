/*
 * Shows an ad slide view whose ad settings come from the AdAboveLoader singleton. Each constructor
 * passes the loader's enabled flag to the parent and sets the parent's log tag, then builds the
 * layout through the parent's initLayout. loadAd marks a load as in progress, stores the loader's
 * ad id in adType, and registers this view as the loader's callback.
 */
package com.evrotia.commerce.chargelocker.mainview;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.AdAboveLoader;
import unnamed.Logger;

public class AdFluctuateSlideViewAbove extends AdFluctuateSlideView {

    protected String logTag = "ADView_Above";


    public AdFluctuateSlideViewAbove(Context context) {
        super(context,AdAboveLoader.getInstance(context).isEnabled());
        super.logTag = logTag;
        setupAdView();
    }

    public AdFluctuateSlideViewAbove(Context context, AttributeSet attrs) {
        super(context, attrs, AdAboveLoader.getInstance(context).isEnabled());
        super.logTag = logTag;
        setupAdView();
    }
    private void setupAdView(){
        // This calls the parent's initLayout directly and skips the empty override below, so the
        // layout is built only after the log tag is set.
        super.initLayout(context, isAdShow);
    }

    // 父类构造时不初始化布局，改由 setupAdView 在设置日志标签后完成
    @Override
    protected void initLayout(Context context, boolean isScreenOn) {

    }


    @Override
    protected void loadAd() {
        isLoadAd = true;
        AdAboveLoader adLoader = AdAboveLoader.getInstance(context);
        adType = adLoader.getAdId();
        Logger.a(super.logTag, "向网络请求fb广告 模块id : " + adType);
        adLoader.setCallback(this);
        Logger.a(super.logTag, "开始请求：loadAd");
    }

}
