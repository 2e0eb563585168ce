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
 * Charge-locker ad styles 5 and 8: like the slide-icon banner, with the slide icon at the bottom; with
 * media (style 8) the Facebook cover is shown in a MediaViewLayout instead of an image.
 */
public class AdBannerWithSlideIconInBottomView extends FacebookAdBaseView {

    private ImageView slideIconView;
    private View bannerView;
    private final boolean media;

    public AdBannerWithSlideIconInBottomView(Context context, boolean media) {
        this(context, media ? AppResources.Layout.cl_adbanner_with_slideicon_inbottom_mediaview
                : AppResources.Layout.cl_adbanner_with_slideicon_inbottom_view, media);
    }

    /**
     * The same views in another layout (the slide icon's place differs).
     */
    protected AdBannerWithSlideIconInBottomView(Context context, int layout, boolean media) {
        super(context);
        mContext = context;
        this.media = media;
        initViews(layout);
    }

    private void initViews(int layout) {
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(layout, this);
        iconView = (ImageView) rootView.findViewById(AppResources.Id.icon);
        titleView = (TextView) rootView.findViewById(AppResources.Id.title);
        bodyView = (TextView) rootView.findViewById(AppResources.Id.body);
        slideIconView = (ImageView) rootView.findViewById(AppResources.Id.slide_icon);
        bannerView = rootView.findViewById(media ? AppResources.Id.banner_mediaview : AppResources.Id.banner);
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
        if (!media) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), (ImageView) bannerView);
        }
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
        if (!media) {
            int bannerWidth = mContext.getResources().getDimensionPixelSize(AppResources.Dimen.cl_ad_banner_width);
            int bannerHeight = mContext.getResources().getDimensionPixelSize(AppResources.Dimen.cl_ad_banner_height);
            ImageLoader.getInstance(mContext).loadImage((ImageView) bannerView, "", ad.getBannerUrl(),
                    new ImageLoader.ImageSize(bannerWidth, bannerHeight, false), null);
        }
        bannerView.setOnClickListener(this);
        slideIconView.setOnClickListener(this);
    }
}
