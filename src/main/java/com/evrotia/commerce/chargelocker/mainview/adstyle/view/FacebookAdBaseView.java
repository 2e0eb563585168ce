package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import unnamed.ChargeLockerManager;
import unnamed.LockerStatistics;
import unnamed.Logger;
import unnamed.OfflineAd;

/**
 * Base of the charge-locker ad styles: holds the icon, title and body views, the Facebook or
 * offline ad shown, and how the ad was opened (1 tap, 2 dragged open). A Facebook ad's clicks are
 * handled by its SDK (registerViewForInteraction); an offline ad's click opens it in Google Play
 * and is counted here.
 */
public abstract class FacebookAdBaseView extends RelativeLayout implements View.OnClickListener {

    protected Context mContext;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView bodyView;
    protected NativeAd nativeAd;
    protected OfflineAd offlineAd;
    private int openType = 1;

    public FacebookAdBaseView(Context context) {
        super(context);
        mContext = context;
    }

    public FacebookAdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FacebookAdBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public abstract void setFbInfo(NativeAd ad);

    public abstract void setOfflineInfo(OfflineAd ad);

    /** Clicks the style's main ad view, as if the user tapped it. */
    public abstract void clickView();

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    /** Opens the ad shown (after the user dragged the ad panel open). */
    public void open() {
        if (nativeAd != null || offlineAd != null) {
            clickView();
        }
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(null);
        }
        nativeAd = null;
        offlineAd = null;
    }

    @Override
    public void onClick(View v) {
        if (offlineAd == null || nativeAd != null) {
            return;
        }
        Logger.log("FacebookAdBaseView", "offline ad clicked: " + offlineAd.getName());
        ChargeLockerManager manager = ChargeLockerManager.getInstance(mContext);
        LockerStatistics.logAdAction(mContext, String.valueOf(offlineAd.getAdId()),
                String.valueOf(manager.getServerMode3()), String.valueOf(openType), "888");
        openType = 1;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + Uri.encode(offlineAd.getName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Logger.log("FacebookAdBaseView", "no market app");
        }
    }
}
