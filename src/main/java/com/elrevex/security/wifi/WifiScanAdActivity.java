/*
 * Runs a WiFi scan screen that spins a safety icon and then reveals a cached ad card under a title
 * and a device-count line. onCreate registers the activity and a click subscriber on the
 * application event bus, looks up the views, and starts the spin. When the spin ends, bindAd takes
 * the ad from WifiAdCache if one is cached, binds it into the card views and slides the card up
 * while the cover block moves up. Show statistics go out when the user leaves by back, the toolbar
 * arrow or a Home key release, and click statistics go out when an AdClickEvent for the bound ad's
 * slot arrives.
 */
package com.elrevex.security.wifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.activity.view.RoundImageViewByXfermode;
import com.elrevex.security.application.SecurityApplication;

import unnamed.AdClickEvent;
import unnamed.AdHolder;
import unnamed.AdViewBinder;
import unnamed.AppConfig;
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

public class WifiScanAdActivity extends BaseActivity {
    private TextView titleView;
    private TextView descView;
    private ImageView safeIcon;
    private View coverLayout;

    /**
     * Ad bound to the card. It stays null until bindAd finds one in the cache, and while it is
     * null the reports send entrance 0 and click events are ignored.
     */
    private AdHolder adItem;

    private View adContainer;
    private ImageView adCoverImage;
    private RoundImageViewByXfermode adIconImage;
    private TextView adTitleView;
    private TextView adDescView;
    private TextView downloadButton;
    /**
     * Kept in a field so onDestroy can drop its listener before cancelling it. cancel also fires
     * onAnimationEnd, which would otherwise call bindAd on a closing screen.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * Installs the toolbar as the support action bar with a back arrow and an empty title. The
     * arrow arrives as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = ViewFinder.find(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * If the cache holds an ad, it replaces adItem. Otherwise the previous adItem is kept, which
     * is null on the first call, and nothing is bound. The animate flag only controls slideInAd,
     * and the one caller passes true.
     */
    private void bindAd(boolean animate) {
        WifiAdCache adCache = WifiAdCache.getInstance();
        if( adCache.hasAd() )
        {
            adItem = adCache.getAd();
        }

        if (adItem != null) {
            Context context = getApplicationContext();
            AdViewBinder.bindTitle(adItem, adTitleView);
            AdViewBinder.bindDesc(adItem, adDescView);
            AdViewBinder.bindButton(adItem, downloadButton);
            AdViewBinder.bindIcon(context, adItem, adIconImage);
            AdViewBinder.bindCover(context, adItem, adCoverImage);
            AdViewBinder.prepareAd(adItem);
            AdViewBinder.bindClickViews(context, adItem, adItem.getPriority(), adContainer, adCoverImage, adDescView, adTitleView, downloadButton);
            if (animate) {
                slideInAd();
            }
            AdViewBinder.onAdShown(getApplicationContext(), adItem);
        }
    }

    private void findViews() {
        coverLayout = findViewById(R.id.ll_cover);
        safeIcon = (ImageView) findViewById(R.id.iv_safe);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.wifi_scanning_ad_title));

        descView = (TextView) findViewById(R.id.tv_desc);
        // The description is formatted with the scanner's current device count.
        // onEventMainThread(IntHolder) refreshes it later.
        descView.setText(getString(R.string.wifi_scanning_ad_desc, LanDeviceScanner.getInstance().getDeviceCount()));

        adContainer = findViewById(R.id.ad_container);

        adCoverImage = (ImageView) findViewById(R.id.iv_ad_cover);
        adIconImage = (RoundImageViewByXfermode) findViewById(R.id.iv_ad_icon);
        adTitleView = (TextView) findViewById(R.id.tv_ad_title);
        adDescView = (TextView) findViewById(R.id.tv_ad_desc);
        downloadButton = (TextView) findViewById(R.id.btn_ad_download);
        downloadButton.setText(R.string.ad_install_now);
    }

    /**
     * The rotation runs 0 to 360 degrees for 500 ms, and repeatCount 1 plays it twice. That gives
     * about 1000 ms before onAnimationEnd calls bindAd.
     */
    private void startScanAnimation() {
        rotateAnimator = ObjectAnimator.ofFloat(safeIcon, "rotationY", 0F, 360F);
        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bindAd(true);
            }
        });
        rotateAnimator.setDuration(500);
        rotateAnimator.setRepeatCount(1);
        rotateAnimator.start();
        // INVISIBLE rather than GONE keeps the card's layout height, which slideInAd reads as its
        // start offset.
        adContainer.setVisibility(View.INVISIBLE);
    }

    private void slideInAd() {
        Logger.error("AdActivity", "slideInAd: hasAd");
        adContainer.setVisibility(View.VISIBLE);
        // The card starts one full height below its place and rises to 0. For example, a 300 px
        // card starts at translationY 300. At the same time the cover moves up 25 dp, and both
        // animations run 500 ms together through AnimatorSet.with.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(adContainer, "translationY", adContainer.getHeight(), 0);
        translationY.setDuration(500);
        ObjectAnimator coverTranslationY = ObjectAnimator.ofFloat(coverLayout, "translationY", 0f, -DeviceUtil.dpToPx(25, this));
        coverTranslationY.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationY).with(coverTranslationY);
        animatorSet.start();
    }

    /**
     * Clears the cover drawable and empties the ad cache. onDestroy calls it.
     */
    private void releaseAd() {
        adCoverImage.setImageDrawable(null);
        if( adItem != null && 0 != 0 )
        {
        }
        WifiAdCache.getInstance().clearAd();
    }

    /**
     * Sets entrance to 0 when no ad is bound, 1 when the ad is in state one, and 2 otherwise, then
     * reports it under the show id.
     */
    private void reportShow() {
        String flag = "0";
        if (adItem != null) {
            if (adItem.isStateOne()) {
                flag = "1";
            } else {
                flag = "2";
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_ad_show";
        bean.entrance = flag;
        StatisticsReporter.report(bean);
    }

    /**
     * Uses the same entrance mapping as reportShow, but reports under the click id.
     */
    private void reportClick() {
        String flag = "0";
        if (adItem != null) {
            if (adItem.isStateOne()) {
                flag = "1";
            } else {
                flag = "2";
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_ad_cli";
        bean.entrance = flag;
        StatisticsReporter.report(bean);
    }

    /**
     * Records a show when the Home key is released. Every key event then goes to the default
     * dispatch, so this method consumes nothing by itself.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    reportShow();
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reports the show and stops the LAN scanner before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        reportShow();
        LanDeviceScanner.getInstance().stop();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        // The activity itself receives IntHolder events here. AdClickEvent goes to
        // eventSubscriber, registered below. onDestroy unregisters both.
        SecurityApplication.getEventBus().register(this);

        setBackgroundForLevel(AppConfig.getInstance().getSecurityLevel());
        setupToolbar();
        findViews();

        SecurityApplication.getEventBus().register(eventSubscriber);
        // The spin has to start after findViews, because it uses safeIcon and adContainer.
        startScanAnimation();

        WifiStatistics.reportProtectionShow(false);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before cancel, so the cancel does not reach bindAd.
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        releaseAd();

        SecurityApplication.getEventBus().unregister(this);
        SecurityApplication.getEventBus().unregister(eventSubscriber);

        super.onDestroy();
    }

    /**
     * The IntHolder payload is not read. The count is reread from the scanner each time.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(IntHolder desc) {
        descView.setText(getString(R.string.wifi_scanning_ad_desc, LanDeviceScanner.getInstance().getDeviceCount()));
    }

    /**
     * The toolbar arrow goes through onBackPressed, so it reports and stops the scanner the same
     * way the back key does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Acts only when an ad is bound and its slot equals the click's slot, compared with ==. adItem
     * is kept after the cache is cleared, so a later reportShow still sends 1 or 2.
     */
    private final EventSubscriber<AdClickEvent> eventSubscriber = new EventSubscriber<AdClickEvent>() {
        @Override
        @SuppressWarnings("unused")
        public void onEventMainThread(AdClickEvent click) {
            if (adItem != null && adItem.getSlot() == click.getSlot()) {
                reportClick();
                WifiAdCache.getInstance().clearAd();
                AdViewBinder.onAdClicked(getApplicationContext(), adItem);
            }
        }
    };
}
