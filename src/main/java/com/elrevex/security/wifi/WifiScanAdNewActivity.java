/*
 * Runs the WiFi scan ad screen with a staged entrance: the safety image spins twice, then, if
 * WifiAdCache holds an ad, a task posted one second later takes it, inflates the ad card into a
 * placeholder and fades the safety image out before binding the card. As the card appears, the
 * title and description shrink and move toward the back button, and the five ad views rise and
 * fade in one after another. The activity listens to the cache through AdCacheListener, so an ad
 * arriving mid-spin ends the spin early. It also listens to the event bus for device-count updates
 * and ad clicks. onDestroy cancels both animators, removes the pending task and clears the cache.
 */
package com.elrevex.security.wifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.activity.view.RoundImageView;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.RotatedImageView2;

import unnamed.AdClickEvent;
import unnamed.AdHolder;
import unnamed.AdViewBinder;
import unnamed.AppConfig;
import unnamed.PlatformConfig;
import unnamed.WifiAdCache;
import unnamed.DeviceUtil;
import unnamed.EventSubscriber;
import unnamed.IntHolder;
import unnamed.Logger;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;
import unnamed.LanDeviceScanner;
import unnamed.WifiStatistics;

import unnamed.CubicBezierInterpolator;

public class WifiScanAdNewActivity extends BaseActivity implements WifiAdCache.AdCacheListener {

    private TextView titleView;
    private TextView descView;
    private ImageView safeImage;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator alphaAnimator;

    /**
     * Gap in dp between the back button's edges and the moved title and description. It is 8 by
     * default, and onCreate sets it to 10 on large screens.
     */
    private int offsetDp = 8;

    private TextView adTitleView;
    private RoundImageView adIcon;
    private RotatedImageView2 adCoverImage;
    private TextView adDescView;
    private TextView downloadButton;
    private View adContainer;
    private FrameLayout adPlaceholder;
    /**
     * Stays null until takeAd runs. The card view fields above stay null until prepareAd inflates
     * the card, which is why releaseAd checks adCoverImage before using it.
     */
    private AdHolder adItem;
    /**
     * Posted when the spin ends with an ad cached; onDestroy removes it, so a screen that is gone
     * takes no ad.
     */
    private final Runnable takeAd = new Runnable() {
        @Override
        public void run() {
            // If getAd returns null, the card is still inflated and the image still fades, but
            // bindAd binds nothing.
            adItem = WifiAdCache.getInstance().getAd();
            prepareAd();
            // startEntranceAnimation creates alphaAnimator before the spin that can post this
            // task, so it exists here. When it ends, it hides the safety image and calls
            // bindAd(true).
            alphaAnimator.start();
        }
    };


    /**
     * Moves the view from its current layout position to x = 48 dp and y = back button top +
     * offsetDp. Over the same 600 ms it shrinks the text size from 30 to 20 through setTextSize.
     * Start values are read at call time, so the view must already be laid out. For example, a top
     * of 24 px and 8 dp at density 2 (16 px) gives an end y of 40.
     */
    private AnimatorSet createTopShrinkAnimator(final View view) {
        final int animTop = view.getTop();
        final int animLeft = view.getLeft();
        final int animToLeft = DeviceUtil.dpToPx(48, this);
        final int animToTop = ViewFinder.find(this, R.id.ib_back).getTop() + DeviceUtil.dpToPx(offsetDp, this);

        AnimatorSet set = new AnimatorSet();
        //Y
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, View.Y, animTop, animToTop);
        animator1.setDuration(600);
        //X
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, View.X, animLeft, animToLeft);
        animator2.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        animator2.setDuration(600);
        //FontSize
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "TextSize", 30, 20);
        animator3.setDuration(600);

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animator3).with(animator2).with(animator1);
        return set;
    }

    /**
     * Works like the top animator, but targets the back button's bottom minus offsetDp and shrinks
     * the text from 16 to 12. The title and description therefore end inside the button's vertical
     * span. For example, a bottom of 120 px minus 16 px gives an end y of 104.
     */
    private AnimatorSet createBottomShrinkAnimator(final View view) {
        final int animTop = view.getTop();
        final int animLeft = view.getLeft();
        final int animToLeft = DeviceUtil.dpToPx(48, this);
        final int animToTop = ViewFinder.find(this, R.id.ib_back).getBottom() - DeviceUtil.dpToPx(offsetDp, this);

        AnimatorSet set = new AnimatorSet();
        //Y
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, View.Y, animTop, animToTop);
        animator1.setDuration(600);
        //X
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, View.X, animLeft, animToLeft);
        animator2.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        animator2.setDuration(600);
        //FontSize
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, "TextSize", 16, 12);
        animator3.setDuration(600);

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animator3).with(animator2).with(animator1);
        return set;
    }

    /**
     * Binds the adItem that takeAd set, rather than reading the cache. It reports a show right
     * after binding, so a show is reported here and again on back.
     */
    private void bindAd(boolean animate) {
        if (adItem != null) {
            Context context = getApplicationContext();
            AdViewBinder.bindTitle(adItem, adTitleView);
            AdViewBinder.bindDesc(adItem, adDescView);
            AdViewBinder.bindButton(adItem, downloadButton);
            AdViewBinder.bindIcon(context, adItem, adIcon);
            AdViewBinder.bindCover(context, adItem, adCoverImage);
            AdViewBinder.prepareAd(adItem);
            // The icon is included among the click views in this layout.
            AdViewBinder.bindClickViews(context, adItem, adItem.getPriority(), adContainer, adCoverImage, adIcon, adDescView, adTitleView, downloadButton);
            if (animate) {
                slideInAdViews();
            }
            AdViewBinder.onAdShown(getApplicationContext(), adItem);
            reportShow();
        }
    }

    private void setupBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * The view rises from one own-height below its place while its alpha goes from 0 to 1, both
     * over 1500 ms. For example, a 40 px tall view starts 40 px lower. Visibility switches to
     * VISIBLE only when the animation starts, so the view stays hidden through any start delay.
     * The bezier curve (0, 1, 0, 1) puts most of the motion at the start.
     */
    private AnimatorSet createFadeInAnimator(final View view) {
        AnimatorSet set = new AnimatorSet();
        //Y
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        animator1.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
        animator1.setDuration(1500);
        //alpha
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animator2.setDuration(1500);
        CubicBezierInterpolator decelerate = new CubicBezierInterpolator(0, 1.0f, 0, 1.0f);
        set.setInterpolator(decelerate);
        set.play(animator2).with(animator1);
        return set;
    }

    private void findViews() {
        safeImage = (ImageView) findViewById(R.id.iv_safe);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.wifi_scanning_ad_title));

        descView = (TextView) findViewById(R.id.tv_desc);
        descView.setText(getResources().getString(R.string.wifi_scanning_ad_desc, LanDeviceScanner.getInstance().getDeviceCount()));

        // Only the placeholder is looked up here. The card views come from prepareAd after an ad
        // is taken.
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
    }

    /**
     * Each animator is built only if its field is still null. Then the spin is started.
     */
    private void startEntranceAnimation() {

        if (WifiAdCache.getInstance().hasAd()) {
        }

        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(safeImage, "alpha", 1F, 0f);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    safeImage.setVisibility(View.GONE);
                    bindAd(true);
                }
            });
            alphaAnimator.setDuration(500);
        }

        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(safeImage, "rotationY", 0F, 360F);
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Checked when the spin ends, either after two 500 ms passes or early when
                    // onAdReady calls end(). With no cached ad, nothing is posted and the safety
                    // image stays.
                    if (WifiAdCache.getInstance().hasAd()) {
                        // The ad is taken one second later, without holding up the main thread.
                        safeImage.postDelayed(takeAd, 1000);
                    }
                }
            });
            rotateAnimator.setDuration(500);
            rotateAnimator.setRepeatCount(1);
        }
        rotateAnimator.start();
    }

    /**
     * Shows the ad tag and card and starts the header shrink. It then hides the five ad views and
     * fades them in with delays of i * 100 + 220 ms, which is 220, 320, 420, 520 and 620 ms.
     */
    private void slideInAdViews() {
        Logger.error("AdActivity", "slideInAd: hasAd");
        ((ImageView) findViewById(R.id.iv_ad_tag)).setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);

        AnimatorSet titleAnimator = createTopShrinkAnimator(titleView);
        AnimatorSet descAnimator = createBottomShrinkAnimator(descView);
        titleAnimator.start();
        descAnimator.start();

        View[] adViews = {adCoverImage, adIcon, adTitleView, adDescView, downloadButton};

        for (int i = 0; i < adViews.length; i++) {
            adViews[i].setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < adViews.length; i++) {
            AnimatorSet set = createFadeInAnimator(adViews[i]);
            set.setStartDelay(i * 100 + 220);
            set.start();
        }
    }

    /**
     * The null check covers a destroy that comes before any card was inflated.
     */
    private void releaseAd() {
        if (adCoverImage != null) {
            adCoverImage.setImageDrawable(null);
        }
        if (adItem != null && 0 != 0) {
        }
        WifiAdCache.getInstance().clearAd();
    }

    /**
     * Sets entrance to 0 with no ad, 1 for state one, 2 when the ad is in neither state four nor
     * state five, and 3 otherwise.
     */
    private void reportShow() {
        String flag = "0";
        if (adItem != null) {
            if( adItem.isStateOne() )
            {
                flag = "1";
            }else if (!adItem.isStateFive() && !adItem.isStateFour()) {
                flag = "2";
            } else {
                flag = "3";
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_ad_show";
        bean.entrance = flag;
        StatisticsReporter.report(bean);
    }

    /**
     * Uses the same four-way entrance mapping as reportShow, sent under the click id.
     */
    private void reportClick() {
        String flag = "0";
        if (adItem != null) {
            if (adItem.isStateOne()) {
                flag = "1";
            } else if (!adItem.isStateFive() && !adItem.isStateFour()) {
                flag = "2";
            } else {
                flag = "3";
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_ad_cli";
        bean.entrance = flag;
        StatisticsReporter.report(bean);
    }

    /**
     * Ignored once the activity is finishing or destroyed. Ending a running spin fires its
     * onAnimationEnd at once, which posts takeAd if the cache has an ad. An ad that arrives after
     * the spin has already ended is not picked up here.
     */
    @Override
    public void onAdReady() {
        if (!this.isFinishing() && !this.isDestroyed()) {
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.end();
            }
        }
    }

    @Override
    public void onBackPressed() {
        reportShow();
        LanDeviceScanner.getInstance().stop();
        // Clears the cache listener, so onAdReady no longer reaches this activity.
        WifiAdCache.getInstance().setListener((WifiAdCache.AdCacheListener)null);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_new);

        if (PlatformConfig.isLargeScreen()) {
            offsetDp = 10;
        }

        setBackgroundForLevel(AppConfig.getInstance().getSecurityLevel());
        setupBackButton();
        findViews();

        SecurityApplication.getEventBus().register(this);
        SecurityApplication.getEventBus().register(eventListener);

        // The spin starts before the cache listener is set, so an early onAdReady finds
        // rotateAnimator running.
        startEntranceAnimation();

        WifiAdCache.getInstance().setListener(this);
        WifiStatistics.reportProtectionShow(false);
    }

    private void prepareAd() {
        // The ad card goes into the placeholder once an ad is taken; its views are bound in bindAd.
        getLayoutInflater().inflate(R.layout.ad_new_card, adPlaceholder, true);
        adContainer = adPlaceholder.findViewById(R.id.ad_card);
        adTitleView = (TextView) adPlaceholder.findViewById(R.id.tv_ad_title);
        adDescView = (TextView) adPlaceholder.findViewById(R.id.tv_ad_desc);
        downloadButton = (TextView) adPlaceholder.findViewById(R.id.btn_ad_download);
        adIcon = (RoundImageView) adPlaceholder.findViewById(R.id.iv_ad_icon);
        adCoverImage = (RotatedImageView2) adPlaceholder.findViewById(R.id.iv_ad_cover);
    }

    @Override
    public void onDestroy() {
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
        }
        // Removes a pending takeAd, so it cannot inflate the card or start the fade after destroy.
        safeImage.removeCallbacks(takeAd);
        releaseAd();

        SecurityApplication.getEventBus().unregister(this);
        SecurityApplication.getEventBus().unregister(eventListener);

        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(IntHolder desc) {
        descView.setText(getString(R.string.wifi_scanning_ad_desc, LanDeviceScanner.getInstance().getDeviceCount()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Besides the click report, cache clear and binder notice, a matching click starts the cover
     * image's own animation and sets adClicked.
     */
    private final EventSubscriber<AdClickEvent> eventListener = new EventSubscriber<AdClickEvent>() {

        @Override
        public void onEventMainThread(AdClickEvent click) {
            if (adItem != null && adItem.getSlot() == click.getSlot()) {
                if (adCoverImage != null) {
                    adCoverImage.startAnimation();
                }
                adClicked = true;
                reportClick();
                WifiAdCache.getInstance().clearAd();
                AdViewBinder.onAdClicked(getApplicationContext(), adItem);
            }
        }
    };

    private boolean adReady = false;
    private boolean adClicked = false;
}
