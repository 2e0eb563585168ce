package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import unnamed.AppResources;
import unnamed.ImageLoader;
import unnamed.OfflineAd;

/**
 * Charge-locker ad style 2: icon, title and body over a banner, with a slide icon below that opens the ad.
 */
public class AdBannerWithSlideIconView extends FacebookAdBaseView {

    private ImageView slideIconView;
    private View bannerView;

    public AdBannerWithSlideIconView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    private void initViews() {
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                AppResources.Layout.cl_adbanner_with_slideicon_view, this);
        iconView = (ImageView) rootView.findViewById(AppResources.Id.icon);
        titleView = (TextView) rootView.findViewById(AppResources.Id.title);
        bodyView = (TextView) rootView.findViewById(AppResources.Id.body);
        slideIconView = (ImageView) rootView.findViewById(AppResources.Id.slide_icon);
        bannerView = rootView.findViewById(AppResources.Id.banner);
        slideIconView.setOnClickListener(this);
        bannerView.setOnClickListener(this);
    }

    @Override
    public void clickView() {
        bannerView.performClick();
    }

    @Override
    public void setFbInfo(NativeAd ad) {
        this.nativeAd = ad;
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), (ImageView) bannerView);
        nativeAd.registerViewForInteraction(this);
    }

    @Override
    public void setOfflineInfo(OfflineAd ad) {
        this.offlineAd = ad;
        int iconSize = mContext.getResources().getDimensionPixelSize(AppResources.Dimen.cl_ad_install_button_height);
        ImageLoader.getInstance(mContext).loadImage(iconView, "", ad.getIconUrl(),
                new ImageLoader.ImageSize(iconSize, iconSize, false), null);
        titleView.setText(ad.getName());
        bodyView.setText(ad.getShortDescription());
        int bannerWidth = mContext.getResources().getDimensionPixelSize(AppResources.Dimen.cl_ad_banner_width);
        int bannerHeight = mContext.getResources().getDimensionPixelSize(AppResources.Dimen.cl_ad_banner_height);
        ImageLoader.getInstance(mContext).loadImage((ImageView) bannerView, "", ad.getBannerUrl(),
                new ImageLoader.ImageSize(bannerWidth, bannerHeight, false), null);
        bannerView.setOnClickListener(this);
        slideIconView.setOnClickListener(this);
    }
}
