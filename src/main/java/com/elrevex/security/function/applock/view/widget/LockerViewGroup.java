/*
 * Builds the lock screen from a header, a large app icon or ad card, and one of two password
 * panels (number or graphic), which are inflated from view stubs only when first needed.
 * onFinishInflate binds the child views, and every later method relies on those lookups.
 * attachLocker and detachLocker pair icon-loader registration with ad loading. setLockerApp and
 * refreshLockerIcon choose between an ad card, with the app icon and title moved into the header,
 * and the plain large icon. Calls forwarded to a panel go to the number panel only while it is the
 * one shown, otherwise to the graphic panel if it exists, and are dropped if neither applies.
 */
package com.elrevex.security.function.applock.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.function.applock.view.widget.graphic.LockerGraphicPasswordPanel;
import com.elrevex.security.function.applock.view.widget.number.LockerNumberPasswordPanel;

import unnamed.AdHolder;
import unnamed.AdManager;
import unnamed.AppComponents;
import unnamed.AppIconLoader;
import unnamed.AppLockCache;
import unnamed.LockerAdsView;
import unnamed.LockerChangeListener;
import unnamed.LockerHelper;
import unnamed.LockerListener;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.SystemUtils;
import unnamed.ViewInjector;

public class LockerViewGroup extends LinearLayout implements LockerListener {
    private View mainView;
    private ViewStub adsStub;
    private ViewGroup adsContainer;
    private LockerAdsView adsView;

    private ImageView iconImage;
    private ImageView coverImage;
    private LockerHeaderView headerView;
    private LockerNumberPasswordPanel numberPanel;
    private LockerGraphicPasswordPanel graphicPanel;
    private ViewStub numberPanelStub;
    private ViewStub graphicPanelStub;

    private View recommendIconView;

    /**
     * Set while hideWithAnimation runs and cleared when the upward slide ends; a second hide
     * request in between is ignored.
     */
    private boolean animating = false;
    /**
     * Makes attachLocker and detachLocker idempotent, so the icon loader sees one register per
     * unregister.
     */
    private boolean attached = false;
    /**
     * Written only by setShowLockerType; true means the number panel is the one receiving
     * forwarded calls.
     */
    private boolean numberPanelShown = false;
    /**
     * Handed to a panel inside setShowLockerType, so it must be set before that call for the panel
     * to report password checks.
     */
    public LockerChangeListener changeListener;
    /**
     * Package name of the locked app; while null or empty, refreshLockerIcon does nothing.
     */
    private String lockerApp;
    private View recoverAdsView;
    private Context context;

    public LockerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * The entrance number is sent as text, so 2 becomes "2" in the "lock_card_pop" event.
     */
    private void reportLockCardPop(final int entrance) {
        Statistics101Bean statisticsBean = Statistics101Bean.create();
        statisticsBean.operateId = "lock_card_pop";
        statisticsBean.entrance = String.valueOf(entrance);
        StatisticsReporter.report(statisticsBean);
    }

    private void reportLockCardClick(final int entrance) {
        Statistics101Bean statisticsBean = Statistics101Bean.create();
        statisticsBean.operateId = "lock_card_cli";
        statisticsBean.entrance = String.valueOf(entrance);
        StatisticsReporter.report(statisticsBean);
    }

    /**
     * With an ad, the card shows, the large icon goes INVISIBLE (it keeps its layout space) and
     * the header shows the app icon and label. Without one, the ad container is GONE, the large
     * icon is loaded and the header icon and title are hidden. adsContainer and iconImage are used
     * without null checks, so this needs onFinishInflate to have run.
     */
    private void refreshLockerIcon() {
        if (TextUtils.isEmpty(lockerApp)) {
            return;
        }

        if (shouldShowAppIcon()) {
            showAdsView();
            if (headerView != null) {
                ImageView appIcon = headerView.getAppIcon();
                TextView appTitle = headerView.getAppTitle();
                if (appIcon != null) {
                    appIcon.setVisibility(VISIBLE);
                    AppIconLoader.getInstance().loadAppIcon(lockerApp, appIcon);
                }
                if (appTitle != null) {
                    appTitle.setVisibility(VISIBLE);
                    appTitle.setText(SystemUtils.getPackageLabel(getContext(), lockerApp));
                }
            }
        } else {
            adsContainer.setVisibility(GONE);
            //恢复原来布局
            iconImage.setVisibility(VISIBLE);
            AppIconLoader.getInstance().loadAppIcon(lockerApp, iconImage);
            if (headerView != null) {
                ImageView appIcon = headerView.getAppIcon();
                TextView appTitle = headerView.getAppTitle();
                if (appIcon != null) {
                    appIcon.setVisibility(GONE);
                }
                if (appTitle != null) {
                    appTitle.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so the ads wrapper is created on first use and reused
     * after that.
     */
    private void ensureAdsView() {
        if (adsView == null) {
            adsView = new LockerAdsView(getContext(), adsStub.inflate());
        }
    }

    /**
     * The app's own package never gets the ad card; any other package gets it only while AdManager
     * reports an ad ready.
     */
    private boolean shouldShowAppIcon() {
        return !"com.elrevex.security".equals(lockerApp) && AdManager.getInstance().isAdReady();
    }

    /**
     * Binds whatever ad is current and reports a card pop with entrance 2 on each call, so every
     * refresh while an ad is ready reports another pop.
     */
    private void showAdsView() {

        ensureAdsView();
        AdHolder adHolder = AdManager.getInstance().getCurrentAd();
        adsView.setAdHolder(adHolder);
        adsContainer.setVisibility(VISIBLE);
        //隐藏原来的
        iconImage.setVisibility(INVISIBLE);

        reportLockCardPop(2);
    }

    /**
     * argb(255,64,165,255) is a fully opaque colour; the recovery view replaces the cover image.
     */
    public void showBlueBackground(){
        mainView.setBackgroundColor(Color.argb(255,64,165,255));
        recoverAdsView.setVisibility(VISIBLE);
        //原始的隐藏
        coverImage.setVisibility(GONE);
    }

    /**
     * 设置显示在密码上方的提示语
     */
    public void setPromptResId(int stringResId) {
        // Only the panel shown gets the prompt.
        if (numberPanel != null && numberPanelShown) {
            numberPanel.setPromptResId(stringResId);
        } else if (graphicPanel != null) {
            graphicPanel.setPromptResId(stringResId);
        }
    }

    /**
     * Fades the main view and slides the password panel down and the icon and header up, each over
     * 500 ms. The callback may be null. Nothing happens while a hide is already running or the
     * view is GONE.
     */
    public synchronized void hideWithAnimation(final AnimationCallback callback) {
        if (animating || getVisibility() == GONE) {
            return;
        }
        animating = true;

        AlphaAnimation mainAnimation = new AlphaAnimation(1.0f, 0);
        mainAnimation.setDuration(500);
        mainView.startAnimation(mainAnimation);

        // Slide distance for the panel is the screen height minus a fixed 642 px; on a 1920 px
        // screen diff is 1278, so the panel ends 1278 px below where it started.
        int diff = getResources().getDisplayMetrics().heightPixels - 642;
        TranslateAnimation pwdDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, diff);
        pwdDownAnimation.setDuration(500);

        // Only the panel currently visible is animated, and the number panel is checked first.
        if (numberPanel != null && numberPanel.getVisibility() == VISIBLE) {
            numberPanel.startAnimation(pwdDownAnimation);
        } else if (graphicPanel != null && graphicPanel.getVisibility() == VISIBLE) {
            graphicPanel.startAnimation(pwdDownAnimation);
        }

        // The icon and header both move up a fixed 624 px, whatever the screen size.
        TranslateAnimation tranlateUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -624.0f);
        tranlateUpAnimation.setDuration(500);
        tranlateUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart2();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd2();
                }
                // Reset here, so a new hide request is accepted only after the upward slide
                // finishes.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The same animation object, and so the same listener, is started on both views.
        iconImage.startAnimation(tranlateUpAnimation);
        headerView.startAnimation(tranlateUpAnimation);
    }

    public void onPackageChanged(String packageName) {
        if (numberPanel != null && numberPanelShown) {
            numberPanel.onPackageChanged(packageName);
        } else if (graphicPanel != null) {
            graphicPanel.onPackageChanged(packageName);
        }
    }

    public void onLockStateChanged(boolean isPwdClean) {
        if (numberPanel != null && numberPanelShown) {
            numberPanel.onLockStateChanged(isPwdClean);
        } else if (graphicPanel != null) {
            graphicPanel.onLockStateChanged(isPwdClean);
        }
    }

    /**
     * The panel is switched first, so the header menus update against the panel now shown.
     */
    public void setHeaderState(boolean isChangePwdAvailable, boolean isUseNumberPwdUIDisplayed, boolean isLockTypeChangable) {
        setShowLockerType(isUseNumberPwdUIDisplayed);
        headerView.updateMenus(isChangePwdAvailable, isUseNumberPwdUIDisplayed, isLockTypeChangable);
    }

    public LockerHeaderView getHeaderView() {
        return headerView;
    }

    public void clearPassword() {
        if (numberPanel != null && numberPanelShown) {
            numberPanel.clearPanel();
        } else if (graphicPanel != null) {
            graphicPanel.clearPanel();
        }
    }

    public void resetPanel() {
        if (numberPanel != null && numberPanelShown) {
            numberPanel.hidePanel();
        } else if (graphicPanel != null) {
            graphicPanel.hidePanel();
        }
    }

    public void onKeyPressed() {
        if (adsView != null) {
            adsView.dismissAd();
        }
    }

    /**
     * LockerHelper.init runs only for a non-empty package other than the app's own; the icon is
     * refreshed last, after the icon loader is initialised and registered.
     */
    public void attachLocker() {
        if (!attached) {
            attached = true;
            if (!"com.elrevex.security".equals(lockerApp) &&
                    !TextUtils.isEmpty(lockerApp)) {
                LockerHelper.init();
            }
            AppIconLoader.init(getContext());
            AppIconLoader.getInstance().register(this);
            refreshLockerIcon();
        }
    }

    /**
     * A new ad is requested only when the config key "key_gp_out_of_data" is absent, which the
     * default of -1 detects.
     */
    public void detachLocker() {
        if (attached) {
            attached = false;
            AppIconLoader.getInstance().unregister(this);
            int gpOutOfDate = AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1);
            if (gpOutOfDate == -1) {
                AdManager.getInstance().loadAd();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection runs before the manual lookups below.
        ViewInjector.inject(this);
        mainView = findViewById(R.id.locker_main);
        adsContainer = (ViewGroup) findViewById(R.id.layout_ads_view);
        iconImage = (ImageView) findViewById(R.id.locker_main_icon);
        coverImage = (ImageView) findViewById(R.id.locker_main_cover);
        headerView = (LockerHeaderView) findViewById(R.id.locker_header_view);
        numberPanelStub = (ViewStub) findViewById(R.id.view_stub_pwd_number_panel);
        graphicPanelStub = (ViewStub) findViewById(R.id.view_stub_pwd_graphic_panel);
        adsStub = (ViewStub) findViewById(R.id.app_lock_ads_layout_stub);

        recoverAdsView = findViewById(R.id.app_lock_ads_layout_recover);
        recoverAdsView.setBackgroundResource(R.drawable.locker_bluesky_bg);

        recommendIconView = headerView.findViewById(R.id.recommend_applock_app_icon_view);
        // A hidden recommend icon stays INVISIBLE, keeping its space, and gets no click listener.
        if (LockerHelper.isRecommendIconHidden(getContext())) {
            recommendIconView.setVisibility(INVISIBLE);
        } else {
            recommendIconView.setOnClickListener(clickListener);
        }
    }

    /**
     * Before attach the value is only stored; attachLocker performs the refresh later.
     */
    public void setLockerApp(String app) {
        lockerApp = app;
        if (attached) {
            refreshLockerIcon();
        }
    }

    public void setOnLockerChangeListener(LockerChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnLockerHeaderItemClickListener(LockerHeaderView.OnLockerHeaderItemClickListener itemClickListener) {
        if (headerView != null) {
            headerView.setOnLockerHeaderItemClickListener(itemClickListener);
        }
    }

    /**
     * Shows the requested panel and hides the other, inflating its stub on first use; the null
     * check matters because a stub cannot be inflated twice. The change listener is handed over on
     * every call, and the closing onLockStateChanged(false) is forwarded to the panel now shown,
     * since the flag is already updated.
     */
    public void setShowLockerType(boolean isUseNumberPwdUI) {
        if (isUseNumberPwdUI) {
            if (numberPanel == null) {
                numberPanelStub.inflate();
                numberPanel = (LockerNumberPasswordPanel) findViewById(R.id.locker_pwd_number_panel);
            }
            numberPanel.setVisibility(VISIBLE);
            if (graphicPanel != null) {
                graphicPanel.setVisibility(GONE);
            }
            numberPanel.setOnLockerChangeListener(changeListener);
        } else {
            if (graphicPanel == null) {
                graphicPanelStub.inflate();
                graphicPanel = (LockerGraphicPasswordPanel) findViewById(R.id.locker_pwd_graphic_panel);
            }
            graphicPanel.setVisibility(VISIBLE);
            if (numberPanel != null) {
                numberPanel.setVisibility(GONE);
            }
            graphicPanel.setOnLockerChangeListener(changeListener);
        }

        numberPanelShown = isUseNumberPwdUI;
        headerView.setReplaceMenu(isUseNumberPwdUI);
        onLockStateChanged(false);
    }

    public void setVisible(int keyguardHiddenState, int forcePrivateLockedState) {
        if (numberPanel != null && numberPanelShown) {
            numberPanel.setVisible(keyguardHiddenState, forcePrivateLockedState);
        } else if (graphicPanel != null) {
            graphicPanel.setVisible(keyguardHiddenState, forcePrivateLockedState);
        }
    }

    /**
     * Clicks on the recommend icon record the click, report entrance 3 and clear the unlocked
     * entries in AppLockCache.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(recommendIconView)) {
                LockerHelper.recordRecommendClick(getContext(), 1);
                reportLockCardClick(3);
                AppLockCache.getInstance().clearUnlocked();
            }
        }
    };

    /**
     * Receives the start and end of the upward slide in hideWithAnimation.
     */
    public interface AnimationCallback {
        void onAnimationStart2();

        void onAnimationEnd2();
    }
}
