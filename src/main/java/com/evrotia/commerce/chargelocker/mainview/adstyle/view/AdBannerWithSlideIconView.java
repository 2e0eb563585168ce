package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;

import unnamed.AppResources;

/**
 * Charge-locker ad style 2: icon, title and body over a banner, with a slide icon below that opens the ad.
 */
public class AdBannerWithSlideIconView extends AdBannerWithSlideIconInBottomView {

    public AdBannerWithSlideIconView(Context context) {
        super(context, AppResources.Layout.cl_adbanner_with_slideicon_view, false);
    }
}
