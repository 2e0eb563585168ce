/*
 * Runs the finish screen shown after a scan, where a spinning safe icon gives way to an ad card.
 * onCreate reads the no-virus and deep-scan extras, binds views, registers a click subscriber on
 * the event bus, starts the icon spin and reports show statistics, then registers itself with
 * AdManager so stopRotation can cut the spin short. When the spin ends outside a deep scan with an
 * ad available, takeAd is posted a second later: it takes the ad, inflates the card and fades the
 * icon, and the fade's end calls showAd to bind the ad, slide the title and description aside and
 * fade the card's views in. onDestroy cancels both animators, removes takeAd, clears the current
 * ad and unregisters the subscriber.
 */
package com.elrevex.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.activity.view.RoundImageView;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.RotatedImageView2;

import unnamed.AdHolder;
import unnamed.AdViewBinder;
import unnamed.CubicBezierInterpolator;
import unnamed.EventSubscriber;
import unnamed.AdClickEvent;
import unnamed.AdManager;
import unnamed.AppConfig;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.PlatformConfig;
import unnamed.Logger;
import unnamed.DeviceUtil;
import unnamed.ViewFinder;

/**
 * Implements AdManager.AdManagerListener so AdManager can call stopRotation while this screen is
 * its listener; onBackPressed unsets it.
 */
public class AdNewActivity extends BaseActivity implements AdManager.AdManagerListener {

    /**
     * 广告动画重复次数，2次
     */
    private static final int AD_TIP_ANIM_TIME = 2;

    /**
     * Receives the inflated ad card in onAdReady; stays empty when no ad is taken.
     */
    private FrameLayout adPlaceholder;

    private TextView titleView;
    private TextView descView;
    private ImageView safeIcon;
    /**
     * The ad views stay null until onAdReady inflates the card, and showAd runs only after takeAd
     * has set ad and called onAdReady.
     */
    private TextView adTitle;
    private TextView adBody;
    private TextView adCallToAction;
    private RoundImageView appIcon;
    private RotatedImageView2 adImage;
    /**
     * Root of the ad card; slideInViews makes it visible and showAd passes it as one of the click
     * views.
     */
    private View adTagView;
    /**
     * Both animators are built once in startIntroAnimation; takeAd starts fadeAnimator, which
     * already exists because takeAd is posted only from the rotation listener created after it.
     */
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator fadeAnimator;
    /**
     * Null until takeAd runs; showAd, the report methods and the click subscriber all check it
     * before use.
     */
    private AdHolder ad;
    /**
     * Posted when the spin ends with an ad loaded; onDestroy removes it, so a screen that is gone
     * takes no ad.
     */
    private final Runnable takeAd = new Runnable() {
        @Override
        public void run() {
            // The ad is set before onAdReady and the fade start, so when the fade ends showAd
            // finds both the ad and the inflated views.
            ad = AdManager.getInstance().getAd();
            onAdReady();
            fadeAnimator.start();
        }
    };

    /**
     * 是否是无病毒界面
     */
    private boolean noVirus = false;

    /**
     * 8 dp normally, 10 dp on large screens; onCreate sets it before any slide animation reads it.
     */
    private int marginDp = 8;

    /**
     * 用户是否点击了广告
     */
    private boolean adClicked = false;

    /**
     * When true, no ad is taken, shown or reported, onDestroy leaves AdManager's current ad alone,
     * and only the deep-scan finish statistic is sent.
     */
    private boolean deepScan = false;

    /**
     * slide animation for title view
     */
    private AnimatorSet createSlideUpAnimator(final View v) {
        // The view moves from its layout position to 48 dp from the left, with its top at the back
        // button's top plus marginDp; e.g. back button top 24 px and 8 dp at density 2 (16 px)
        // give endY = 40 px.
        int startY = v.getTop();
        int startX = v.getLeft();
        int endX = DeviceUtil.dpToPx(48, this);

        int endY = ViewFinder.findView(this, R.id.ib_back).getTop() + DeviceUtil.dpToPx(marginDp, this);


        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator ypropertyAnimator = ObjectAnimator.ofFloat(v, ImageView.Y, startY, endY);
        ypropertyAnimator.setDuration(600);
        ObjectAnimator xpropertyAnimator = ObjectAnimator.ofFloat(v, ImageView.X, startX, endX);
        xpropertyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        xpropertyAnimator.setDuration(600);
        // ObjectAnimator finds setTextSize(float) on the TextView by reflection, so the title
        // shrinks from 30 to 20 sp alongside the move.
        ObjectAnimator ypropertyAnimator1 = ObjectAnimator.ofFloat(v, "TextSize", 30, 20
        );
        ypropertyAnimator1.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // All three animators run together for 600 ms; the interpolator set on the AnimatorSet
        // applies to each child.
        animatorSet.play(ypropertyAnimator1).with(xpropertyAnimator).with(ypropertyAnimator);

        return animatorSet;

    }

    /**
     * slide animation for description view
     */
    private AnimatorSet createSlideDownAnimator(final View v) {
        int startY = v.getTop();
        int startX = v.getLeft();
        int endX = DeviceUtil.dpToPx(48, this);
        // The description's top ends marginDp above the back button's bottom, so it sits under the
        // title on the button's row; its text shrinks from 16 to 12 sp.
        int endY = ViewFinder.findView(this, R.id.ib_back).getBottom() - DeviceUtil.dpToPx(marginDp, this);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator yypropertyAnimator = ObjectAnimator
                .ofFloat(v, ImageView.Y, startY, endY);
        yypropertyAnimator.setDuration(600);
        ObjectAnimator xpropertyAnimator = ObjectAnimator.ofFloat(v,
                ImageView.X, startX, endX);
        xpropertyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        xpropertyAnimator.setDuration(600);

        ObjectAnimator ypropertyAnimator = ObjectAnimator.ofFloat(v, "TextSize", 16, 12);
        ypropertyAnimator.setDuration(600);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(ypropertyAnimator).with(xpropertyAnimator).with(yypropertyAnimator);
        return animatorSet;
    }

    /**
     * The back button goes through onBackPressed so the AdManager listener is cleared before the
     * screen closes.
     */
    private void setupBackButton() {
        View backView = ViewFinder.findView(this, R.id.ib_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * fade in while sliding up from below
     */
    private AnimatorSet createFadeInAnimator(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The view starts shifted down by its own height and returns to 0 while alpha rises from 0
        // to 1, both over 1500 ms.
        ObjectAnimator ypropertyAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        ypropertyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // slideInViews hides the views before their delayed start, so each becomes visible
                // only when its own fade begins.
                view.setVisibility(View.VISIBLE);
            }
        });
        ypropertyAnimator.setDuration(1500);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alphaAnimator.setDuration(1500);
        animatorSet.setInterpolator(new CubicBezierInterpolator(0, 1, 0, 1));
        animatorSet.play(alphaAnimator).with(ypropertyAnimator);
        return animatorSet;
    }

    /**
     * bind views with variables
     */
    private void bindViews() {
        safeIcon = (ImageView) findViewById(R.id.iv_safe);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        // noVirus comes from the intent, which onCreate reads before calling bindViews, so the
        // right finish text is chosen here.
        if (noVirus) {
            descView.setText(getResources().getString(R.string.finish_no_threads));
        } else {
            descView.setText(getResources().getString(R.string.finish_resolve_threads));
        }
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
    }

    private void onAdReady() {
        // The ad card goes into the placeholder once an ad is taken; its views are bound in showAd.
        getLayoutInflater().inflate(R.layout.ad_new_card, adPlaceholder, true);
        // The card is looked up inside adPlaceholder, so only views from the just-inflated card
        // are matched.
        adTagView = adPlaceholder.findViewById(R.id.ad_card);
        adTitle = (TextView) adPlaceholder.findViewById(R.id.tv_ad_title);
        adBody = (TextView) adPlaceholder.findViewById(R.id.tv_ad_desc);
        adCallToAction = (TextView) adPlaceholder.findViewById(R.id.btn_ad_download);
        appIcon = (RoundImageView) adPlaceholder.findViewById(R.id.iv_ad_icon);
        adImage = (RotatedImageView2) adPlaceholder.findViewById(R.id.iv_ad_cover);
    }

    private void startIntroAnimation() {
        if (AdManager.getInstance().hasAd()) {

        }

        // Each animator is created only when null, so a later call reuses the existing instance
        // and its listener.
        if (fadeAnimator == null) {
            // The fade takes the safe icon from opaque to transparent in 500 ms; its end hides the
            // icon and shows the ad with sliding.
            fadeAnimator = ObjectAnimator.ofFloat(safeIcon, "alpha", 1.0f, 0.0f);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    safeIcon.setVisibility(View.GONE);
                    // show ad once the safe icon has faded out
                    showAd(true);
                }
            });
            fadeAnimator.setDuration(500);
        }
        if (rotateAnimator == null) {
            // One spin is a full 0–360° turn around the Y axis in 500 ms.
            rotateAnimator = ObjectAnimator.ofFloat(safeIcon, "rotationY", 0.0f, 360.0f);
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Nothing happens when no ad is loaded, so the icon stays on screen and no ad
                    // is shown. stopRotation can end this early once an ad arrives.
                    if (!deepScan && AdManager.getInstance().hasAd()) {
                        // The ad is taken one second later, without holding up the main thread.
                        safeIcon.postDelayed(takeAd, 1000);
                    }
                }
            });
            rotateAnimator.setDuration(500);
            rotateAnimator.setRepeatCount(AD_TIP_ANIM_TIME - 1);
        }
        rotateAnimator.start();
    }

    /**
     * Binds the loaded ad to its views and optionally slides them in.
     */
    private void showAd(boolean slide) {
        // Returns without binding for a deep scan or when no ad has been taken, so the card views
        // are never touched while still null.
        if (deepScan || ad == null) {
            return;
        }
        if (ad != null) {
            Context applicationContext = getApplicationContext();
            // Text and images are bound first, then the listed views are registered as click
            // targets using the ad's priority.
            AdViewBinder.bindTitle(ad, adTitle);
            AdViewBinder.bindDesc(ad, adBody);
            AdViewBinder.bindButton(ad, adCallToAction);
            AdViewBinder.bindIcon(applicationContext, ad, appIcon);
            AdViewBinder.bindCover(applicationContext, ad, adImage);
            AdViewBinder.prepareAd(ad);
            AdViewBinder.bindClickViews(applicationContext, ad, ad.getPriority(), adTagView, adImage, appIcon, adBody, adTitle, adCallToAction);
            if (slide) {
                slideInViews();
            }
            // The shown callback and the show statistic follow binding and the slide-in, so the ad
            // is reported only once it is on screen.
            AdViewBinder.onAdShown(getApplicationContext(), ad);
            reportAdShown();
        }
    }

    private void slideInViews() {
        Logger.error("AdActivity", "slideInAd: hasAd");
        // The ad tag lives in the activity layout, not in the inflated card.
        findViewById(R.id.iv_ad_tag).setVisibility(View.VISIBLE);
        adTagView.setVisibility(View.VISIBLE);
        AnimatorSet s1 = createSlideUpAnimator(titleView);
        AnimatorSet s2 = createSlideDownAnimator(descView);
        s1.start();
        s2.start();

        // Loop order sets the stagger: delays of 220, 320, 420, 520 and 620 ms for cover, icon,
        // title, body and button.
        View views[] = new View[]{adImage, appIcon, adTitle, adBody, adCallToAction};
        for (int i=0; i<views.length; i++) {
            // All five are hidden first so none shows before its delayed fade starts.
            views[i].setVisibility(View.INVISIBLE);
        }
        for (int i=0; i<views.length; i++) {
            AnimatorSet s = createFadeInAnimator(views[i]);
            s.setStartDelay(220 + 100 * i);
            s.start();
        }
    }

    /**
     * release ad view
     */
    private void releaseAdView() {
        // Clears the cover image so the drawable is no longer held by the view.
        if (adImage != null) {
            adImage.setImageDrawable(null);
        }
        if (ad != null && false) {
        }
        // Only non-deep scans take an ad from AdManager, so only they clear it here.
        if (!deepScan) {
            AdManager.getInstance().clearCurrentAd();
        }
    }

    /**
     * Sent only outside a deep scan; reportDeepScanFinishShown covers the deep-scan case, so
     * onCreate reports exactly one of the two.
     */
    private void reportFinishShown() {
        if (deepScan) {
            return;
        }
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "exa_fin_show";
        StatisticsReporter.reportWithFlag(statistics101Bean, true);
    }

    private void reportAdShown() {
        // The tab is "0" with no ad, "1" for state one, "3" for state four or five and "2"
        // otherwise; it is computed before the deepScan check.
        String tab = "0";
        if (ad != null) {
            if (ad.isStateOne()) {
                tab = "1";
            } else if (ad.isStateFive() || ad.isStateFour()) {
                tab = "3";
            } else {
                tab = "2";
            }
        }
        if (deepScan) {
            return;
        }
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "exa_ad_show";
        statistics101Bean.tab = tab;
        StatisticsReporter.reportWithFlag(statistics101Bean, true);
    }

    /**
     * Uses the same tab mapping as reportAdShown but sends through report instead of
     * reportWithFlag.
     */
    private void reportAdClicked() {
        String tab = "0";
        if (ad != null) {
            if (ad.isStateOne()) {
                tab = "1";
            } else if (ad.isStateFive() || ad.isStateFour()) {
                tab = "3";
            } else {
                tab = "2";
            }
        }
        if (deepScan) {
            return;
        }
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "exa_ad_click";
        statistics101Bean.tab = tab;
        StatisticsReporter.report(statistics101Bean);
    }

    private void reportDeepScanFinishShown() {
        if (!deepScan) {
            return;
        }
        // Defaults to "3" without an ad. Called from onCreate before any ad is taken, and with
        // deepScan set takeAd is never posted, so ad is null here, giving tab "3" and remark "0".
        String tab = "3";
        if (ad != null) {
            if (ad.isStateOne()) {
                tab = "1";
            } else if (ad.isStateFive() || ad.isStateFour()) {
                tab = "3";
            } else {
                tab = "2";
            }
        }
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "dep_finsh_show";
        statistics101Bean.tab = tab;
        statistics101Bean.remark = adClicked ? "1" : "0";
        StatisticsReporter.reportWithFlag(statistics101Bean, true);
    }

    /**
     * A click counts only when its event state equals the current ad's state; then the cover
     * animates, adClicked is set, the click is reported, AdManager's current ad is cleared and the
     * binder is told.
     */
    private final EventSubscriber adEventListener = new EventSubscriber() {
        public void onEventMainThread(AdClickEvent event) {
            if (ad != null && ad.getState() == event.getAdState()) {
                if (adImage != null) {
                    adImage.startAnimation();
                }
                adClicked = true;
                reportAdClicked();
                AdManager.getInstance().clearCurrentAd();
                AdViewBinder.onAdClicked(getApplicationContext(), ad);
            }
        }

        @Override
        public void onEventMainThread(Object event) {
            // Every event delivered to this overload must be an AdClickEvent, since it is cast
            // before being passed on.
            this.onEventMainThread((AdClickEvent) event);
        }
    };


    @Override
    public void stopRotation() {
        // end() jumps the spin to its last frame and fires onAnimationEnd, so the ad-taking path
        // starts at once instead of after the full second of spin.
        if (!isFinishing() && !isDestroyed()) {
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.end();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The listener is cleared before leaving so AdManager no longer calls stopRotation on this
        // screen.
        AdManager.getInstance().setListener((AdManager.AdManagerListener) null);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_new);

        // Large screens use a 10 dp margin for the slide targets.
        if (PlatformConfig.isLargeScreen()) {
            marginDp = 10;
        }

        setBackgroundForLevel(AppConfig.getInstance().getSecurityLevel());
        setupBackButton();

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to false when absent.
            noVirus = intent.getBooleanExtra("no-virus", false);
            deepScan = intent.getBooleanExtra("deep-scan", false);

        }


        bindViews();

        // Subscribed here and unsubscribed in onDestroy, so clicks reach this screen only while it
        // exists.
        SecurityApplication.getEventBus().register(this.adEventListener);

        startIntroAnimation();
        reportFinishShown();
        reportDeepScanFinishShown();
        // The listener is set last, after the rotator exists, so stopRotation finds it.
        AdManager.getInstance().setListener(this);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
        // would otherwise post takeAd or call showAd on a dying screen.
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        // Drops a takeAd still waiting in its one-second delay; safeIcon is set by bindViews
        // during onCreate.
        safeIcon.removeCallbacks(takeAd);
        releaseAdView();
        SecurityApplication.getEventBus().unregister(this.adEventListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
