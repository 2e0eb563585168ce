/*
 * Shows the result screen after a scan: a message chosen from the intent extras, a spinning safe
 * icon and, once the spin ends, an ad that slides up from the bottom. It also sends analytics for
 * the screen, the ad show and the ad click. onCreate reads the extras, looks up views, registers
 * eventSubscriber on the application event bus, starts the rotation, sends the finish reports and
 * registers the activity as AdManager's listener. The end of the rotation runs bindAd, which in
 * normal mode takes the ad from AdManager, binds it to the views and slides it in. onDestroy
 * cancels the animation, releases the ad and unregisters from the bus.
 */
package com.elrevex.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.activity.view.RoundImageViewByXfermode;
import com.elrevex.security.application.SecurityApplication;

import unnamed.AdClickEvent;
import unnamed.AdHolder;
import unnamed.AdManager;
import unnamed.AdViewBinder;
import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.DeviceUtil;
import unnamed.EventSubscriber;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.ViewFinder;

public class AdActivity extends BaseActivity implements AdManager.AdManagerListener {

    /**
     * no virus的事件状态
     */
    private boolean noVirus = false;

    /**
     * Set when a bus click event matches the current ad's slot, and sent as the remark of the
     * deep-scan finish report.
     */
    private boolean adClicked = false;

    /**
     * 是否来自深度扫描
     */
    private boolean deepScan = false;

    /**
     * 是否是权限问题
     */
    private boolean noPermissions = false;

    private ImageView safeIcon;

    private TextView titleView;

    private TextView descView;

    /**
     * Filled by bindAd only outside deep-scan mode, so in that mode it stays null and the
     * deep-scan report uses its default tab.
     */
    private AdHolder currentAd;

    private ImageView adCover;

    private TextView adTitle;

    private TextView adDesc;

    private TextView adDownloadButton;

    private ObjectAnimator rotateAnimator;

    private View adContainer;

    private View coverLayout;

    private RoundImageViewByXfermode adIcon;

    private final EventSubscriber eventSubscriber = new EventSubscriber(){
        public void onEventMainThread(AdClickEvent clickEvent) {
            // Clicks on other ad slots, and any click before an ad is bound, are ignored.
            if (currentAd != null && currentAd.getSlot() == clickEvent.getSlot()) {
                adClicked = true;
                reportAdClick();
                // 点击事件, 就停止获取
                AdManager.getInstance().stopLoading();
                AdViewBinder.onAdClicked(getApplicationContext(), currentAd);
            }
        }

		@Override
		public void onEventMainThread(Object event) {
			onEventMainThread((AdClickEvent) event);
		}
    };

    /**
     * Ending a running animator fires its onAnimationEnd listener, so this call shows the ad right
     * away instead of waiting for the spin. Once the activity is finishing or destroyed it does
     * nothing.
     */
    @Override
    public void stopRotation() {
        if (isFinishing() || isDestroyed())
        {
            return;
        }
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.end();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_UP) {
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Detaches this activity from AdManager before closing; the toolbar's home item also comes
        // through here.
        AdManager.getInstance().setListener((AdManager.AdManagerListener) null);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        setBackgroundForLevel(AppConfig.getInstance().getSecurityLevel());
        setupToolbar();
        // Missing extras leave all three flags false, which selects the resolved-threats message.
        Intent intent = getIntent();
        if (intent != null) {
            noVirus = intent.getBooleanExtra("no-virus", false);
            deepScan = intent.getBooleanExtra("deep-scan", false);
            noPermissions = intent.getBooleanExtra("no-permissions", false);
        }
        // initViews must run after the extras are read, because they pick the message. It must
        // also run before the animation, which uses safeIcon and adContainer. The reports that
        // follow read the same flags.
        initViews();
        SecurityApplication.getEventBus().register(eventSubscriber);
        startRotateAnimation();
        reportFinishShow();
        reportDeepFinishShow();
        AdManager.getInstance().setListener((AdManager.AdManagerListener) this);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
        // otherwise bind an ad on a destroyed activity.
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        releaseAd();
        SecurityApplication.getEventBus().unregister(eventSubscriber);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * 绑定广告信息
     */
    private void bindAd(boolean slideIn) {
        // In deep-scan mode nothing is fetched here, so currentAd stays null and no ad is shown.
        if(!deepScan) {
            if (AdManager.getInstance().hasAd()) {
                currentAd = AdManager.getInstance().getAd();
            }
        }
        if (currentAd != null) {
            // 绑定文本信息
            Context context = getApplicationContext();
            AdViewBinder.bindTitle(currentAd, adTitle);
            AdViewBinder.bindDesc(currentAd, adDesc);
            AdViewBinder.bindButton(currentAd, adDownloadButton);

            AdViewBinder.bindIcon(context, currentAd, adIcon);
            AdViewBinder.bindCover(context, currentAd, adCover);
            AdViewBinder.prepareAd(currentAd);

            // Registers the container, cover, description, title and button as click targets,
            // passing the ad's priority.
            AdViewBinder.bindClickViews(context, currentAd, currentAd.getPriority(), adContainer, adCover,
                    adDesc, adTitle, adDownloadButton);
            if (slideIn) {
                slideInAd();
            }
            // The shown callback and the show report follow the binding, and run whether or not
            // the slide animation was requested.
            AdViewBinder.onAdShown(getApplicationContext(), currentAd);
            reportAdShow();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) ViewFinder.findView(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("");
        }
    }

    private void initViews() {
        coverLayout = findViewById(R.id.ll_cover);

        safeIcon = (ImageView) findViewById(R.id.iv_safe);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        // This order gives noPermissions precedence over noVirus: with both set, the permission
        // message is shown.
        if (noPermissions) {
            descView.setText(getResources().getString(
                    R.string.permission_no_result));
        } else if (noVirus) {
            descView.setText(getResources().getString(
                    R.string.finish_no_threads));
        } else {
            descView.setText(getResources().getString(
                    R.string.finish_resolve_threads));
        }

        adContainer = findViewById(R.id.ad_container);
        adCover = (ImageView) findViewById(R.id.iv_ad_cover);
        adIcon = (RoundImageViewByXfermode) findViewById(R.id.iv_ad_icon);
        adTitle = (TextView) findViewById(R.id.tv_ad_title);
        adDesc = (TextView) findViewById(R.id.tv_ad_desc);
        adDownloadButton = (TextView) findViewById(R.id.btn_ad_download);
        adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
    }

    private void startRotateAnimation() {
        if(AdManager.getInstance().hasAd())
        {
        }
        // Spins the safe icon about its vertical axis; 500 ms with one repeat gives two turns,
        // about one second, before onAnimationEnd binds the ad.
        rotateAnimator = ObjectAnimator.ofFloat(safeIcon, "rotationY", 0, 360);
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
        // Invisible rather than gone, so the container keeps its layout and height, which
        // slideInAd uses as the start offset.
        adContainer.setVisibility(View.INVISIBLE);
    }

    // 滑动广告
    private void slideInAd() {
        Logger.error("AdActivity", "slideInAd: hasAd");
        adContainer.setVisibility(View.VISIBLE);
        // The container starts one full height below its place and moves to 0 while the cover
        // moves up 25 dp, both over 500 ms.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(adContainer, "translationY",
                adContainer.getHeight(), 0);
        translationAnim.setDuration(500);

        ObjectAnimator coverTranslationAnim = ObjectAnimator.ofFloat(coverLayout, "translationY", 0,
                -DeviceUtil.dpToPx(25, this));
        coverTranslationAnim.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationAnim).with(coverTranslationAnim);
        animatorSet.start();
    }

    /**
     * 清理 AD 的数据
     */
    private void releaseAd() {
        adCover.setImageDrawable(null);
        if (currentAd != null && false) {
        }
        // Loading is stopped only in normal mode, the same mode in which bindAd fetches from
        // AdManager.
        if(!deepScan){
            AdManager.getInstance().stopLoading();
        }
    }

    private void reportFinishShow() {
        if (!deepScan) {
            Statistics101Bean statisticsBean = Statistics101Bean.create();
            statisticsBean.operateId = "exa_fin_show";
            // Entrance is 1 when no virus was found and 2 otherwise; the same rule applies in the
            // other reports.
            statisticsBean.entrance = (noVirus ? "1" : "2");
            StatisticsReporter.reportWithFlag(statisticsBean, true);
        }
    }

    private void reportAdShow() {
        String tab = "0";
        if (currentAd != null) {
            // Tab is 1 when the ad is in state one, 2 otherwise, and 0 when no ad is bound.
            tab = currentAd.isStateOne() ? "1" : "2";
        }
        if (!deepScan) {
            Statistics101Bean statisticsBean = Statistics101Bean.create();
            statisticsBean.operateId = "exa_ad_show";
            statisticsBean.entrance = (noVirus ? "1" : "2");
            statisticsBean.tab = tab;
            StatisticsReporter.reportWithFlag(statisticsBean, true);
        }
    }

    private void reportAdClick() {
        String tab = "0";
        if (currentAd != null) {
            tab = currentAd.isStateOne() ? "1" : "2";
        }
        if (!deepScan) {
            Statistics101Bean statisticsBean = Statistics101Bean.create();
            statisticsBean.operateId = "exa_ad_click";
            statisticsBean.entrance = (noVirus ? "1" : "2");
            statisticsBean.tab = tab;
            StatisticsReporter.report(statisticsBean);
        }
    }
    
    private void reportDeepFinishShow()
    {
        if(deepScan)
        {
            // The default tab here is 3 rather than 0; an ad replaces it with 1 or 2, as in the
            // other reports.
            String tab = "3";
            if (currentAd != null) {
                tab = currentAd.isStateOne() ? "1" : "2";
            }

            Statistics101Bean statisticsBean = Statistics101Bean.create();
            statisticsBean.operateId = "dep_finsh_show";
            statisticsBean.entrance = (noVirus ? "1" : "2");
            statisticsBean.tab = tab;
            statisticsBean.remark = (adClicked ? "1" : "0");
            StatisticsReporter.reportWithFlag(statisticsBean, true);
        }
    }
}
