/*
 * Provides an abstract lock-screen view group that stacks a battery-percent header above an
 * animation container, which holds a speed tab and, when ads are shown, a styled ad view.
 * initLayout builds both children and sizes them from the server's show rate and style. It then
 * starts the first ad load through the subclass's loadAd and registers battery and screen
 * listeners. Battery changes and screen-on events lead to updateBattery and checkAndLoadAd, which
 * post their UI work to the main thread. Subclasses report loaded ads through showFbAd or
 * showOfflineAd and judge freshness in isAdValid. onDestroy unregisters the listeners and releases
 * the ad view.
 */
package com.evrotia.commerce.chargelocker.mainview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerSlideNoDetailBottomView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithButtonInBottomView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithButtonNoDetailView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithButtonView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithSlideIconInBottomView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.AdBannerWithSlideIconView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.FacebookAdBaseView;
import com.evrotia.commerce.chargelocker.mainview.adstyle.view.SpeedTabView;
import com.evrotia.commerce.chargelocker.view.animation.AnimationView1Container;
import com.evrotia.commerce.chargelocker.view.animation.AnimationViewTopContainer;
import com.evrotia.commerce.chargelocker.view.animation.VScrollView;

import unnamed.AppResources;
import unnamed.AsyncExecutor;
import unnamed.BatteryMonitor;
import unnamed.ChargeLockerManager;
import unnamed.Logger;
import unnamed.OfflineAd;
import unnamed.ScreenStateMonitor;
import unnamed.ScreenUtils;

public abstract class AdFluctuateSlideViewBase extends ViewGroup {
	private TextView percentText;
	private TextView leftMinutesText;
	private SpeedTabView speedTab;

    protected AnimationViewTopContainer animationContainer;
    protected int showRate;
    protected int style;
    protected Context context;
    protected boolean isAdShow;
    protected FacebookAdBaseView adView;
    /**
     * True while an ad request is outstanding. loadAd implementations set it and subclasses clear
     * it on failure; while it is true, checkAndLoadAd skips reloading on screen-on.
     */
    protected boolean isLoadAd = false;
    /**
     * Subclasses set this once an ad is shown. checkAndLoadAd consults isAdValid only when this is
     * true.
     */
    protected boolean adReady = false;

    protected boolean isDragOpened = false; // 表示是否已经手动拉起广告界面

	/**
	 * When false, updateBattery still refreshes the percent text but leaves the speed tab and the
	 * remaining-time text alone.
	 */
	private boolean isBatteryUpdating = true;
	protected VScrollView scrollView;
    private LinearLayout bottomContainer;

    // 手机电池电量发生变化广播
    private BatteryMonitor.BatteryListener batteryListener =
    		new BatteryMonitor.BatteryListener() {
				
				@Override
				public void onLevelChanged(int level) {
					Logger.a("hqq", "BatteryBroadCast onBatteryChange level : " +
							level);
					Logger.a("xexggs", "onBatteryChange level: " + level);
                    updateBattery(level);
                }
            };

    /**
     * Only screen-on events act; screen-off is ignored.
     */
    private ScreenStateMonitor.ScreenListener screenOnListener =
    		new ScreenStateMonitor.ScreenListener() {

				@Override
				public void onScreenChanged(boolean screenOn) {
					if (screenOn) {// 亮屏事件触发
						Logger.a("lxh", "亮屏事件触发 ");
						checkAndLoadAd();
					}
				}
			};
    
	/**
	 * initLayout runs inside the constructor, before subclass field initializers. Overrides, and
	 * the loadAd it calls, therefore see subclass fields at their default values.
	 */
	public AdFluctuateSlideViewBase(Context context, AttributeSet attrs, boolean isAdShow) {
		super(context, attrs);
        this.context = context;
        this.isAdShow = isAdShow;
		initLayout(this.context, isAdShow);
	}

	public AdFluctuateSlideViewBase(Context context, boolean isAdShow) {
		super(context);
		this.context = context;
        this.isAdShow = isAdShow;
		initLayout(this.context, isAdShow);
	}

    /**
     * EXACTLY and AT_MOST both return the offered size, so this view fills all offered space. For
     * example, AT_MOST 1080 yields 1080, not a content width. UNSPECIFIED yields 0.
     */
    private int resolveSize(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                // fall through
            case MeasureSpec.AT_MOST:
                return size;
            case MeasureSpec.UNSPECIFIED:
                // fall through
            default:
                return 0;
        }
    }

    /**
     * Applies the same rule as resolveSize to the height spec.
     */
    private int resolveHeight(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                // fall through
            case MeasureSpec.AT_MOST:
                return size;
            case MeasureSpec.UNSPECIFIED:
                // fall through
            default:
                return 0;
        }
    }

	/**
	 * Refreshes the battery display first. It reloads only when no load is in flight and either no
	 * ad has been shown or the shown ad fails isAdValid. Before reloading it hides the ad views.
	 * Whether a request follows depends on isAdShow, which is fixed at construction.
	 */
	private void checkAndLoadAd(){
        int currentLevel = BatteryMonitor.getInstance(context).getLevel();
        Logger.a("xexggs", "stateOnloadAd batteryLevel : " + currentLevel);
        updateBattery(currentLevel);
		if((adReady && isAdValid()) || isLoadAd){//已展示广告或正在请求广告或获取的广告是有效的，则不用重多展示
			Logger.a("lxh","已展示广告或正在请求广告或广告有效,则返回 mIsloadAd : "+isLoadAd);
		}else{
			hideAdViews();
			if(isAdShow){
				Logger.a("lxh","广告失效,并且要展示广告,从网络拿缓存数据 ");
				loadAd();			
			}else{
				Logger.a("lxh","广告失效,并且不展示广告 ");
			}
		}
	}
	/**
	 * View changes must run on the main thread, so the work is posted. adView is null-checked
	 * because it exists only when ads are shown, while scrollView and animationContainer are
	 * always built by initLayout.
	 */
	private void hideAdViews(){
		AsyncExecutor.postToMain(new Runnable() {
			
			@Override
			public void run() {
				if (adView != null) {
					adView.setVisibility(View.INVISIBLE);
				}
				scrollView.setVisibility(View.INVISIBLE);
				animationContainer.setVscrollViewCanScrollVertical(false);
				animationContainer.setBackgroudViewVisible(false);
			}
		});
	}
	
	protected abstract void loadAd ();

    /**
     * 根据样式编号创建对应的广告View
     */
	private void createAdView(Context context, int style) {
		switch (style) {
			case 1:

				adView = new AdBannerWithButtonView(context);

				break;
			case 2:

				adView = new AdBannerWithSlideIconView(context);

				break;
			case 8:

				adView = new AdBannerWithSlideIconInBottomView(context, true);

				break;
			case 4:

				adView = new AdBannerWithButtonInBottomView(context);

				break;
			case 6:
				adView = new AdBannerWithButtonNoDetailView(context);
				break;
			case 7:
				adView = new AdBannerSlideNoDetailBottomView(context);
				break;
            case 5:
                adView = new AdBannerWithSlideIconInBottomView(context,false);
                break;
			default:
				adView = new AdBannerWithButtonView(context);
				break;
		}
	}

	/**
	 * isScreenOn carries the constructor's isAdShow value. The percent header is added before the
	 * animation container because onLayout stacks children in index order.
	 */
	protected void initLayout(Context context, boolean isScreenOn) {
		
		RelativeLayout percentContainer = (RelativeLayout) LayoutInflater
				.from(context).inflate(
						AppResources.Layout.cl_battery_percent_layout,
						null);
		
		percentText = (TextView) percentContainer
				.findViewById(AppResources.Id.percent);
		leftMinutesText = (TextView) percentContainer
				.findViewById(AppResources.Id.left_minites);

        // Outside createAdView, showRate is only compared with 100 and style only with 3. Both
        // values steer the padding, the container sizing and the scroll behaviour below.
        showRate = ChargeLockerManager.getInstance(context).getServerMode1();
        style = ChargeLockerManager.getInstance(context).getServerMode4();
        int defaultPaddingBottom = (int) context.getResources().getDimension(
                AppResources.Dimen.cl_percentage_padding_bottom_half);

        // Integer division means densityDpi values 480 through 639 match. For example, a 58 px
        // padding becomes 58 / 1.16 = 50 px.
        if (showRate != 100 && ScreenUtils.densityDpi / 160 == 3 && ScreenUtils.getNavBarHeight() > 0) { // 有虚拟按键的屏幕
            // 缩小距离
            defaultPaddingBottom = (int) (defaultPaddingBottom / 1.16);
        }
        Logger.a("lxh", "是否展示广告 : " + isScreenOn + "   " + "广告展示比例 : " + showRate + "   " + "广告展示类型: "
                + style);
        // This replaces any shrink from above with the full-layout padding, but only when ads are
        // shown, style is not 3 and showRate is 100.
        if (isScreenOn && style != 3 && showRate == 100) {
            defaultPaddingBottom = (int) context.getResources().getDimension(AppResources.Dimen.cl_percentage_padding_bottom_all);
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(percentContainer, lp);
		
		int defaultPaddingTop = (int) context.getResources().getDimension(
				AppResources.Dimen.cl_percentage_padding_top);

        // densityDpi 320 through 479 on screens at most 960 px tall get fixed 25 dp bottom and 5
        // dp top paddings. This requires showRate other than 100, so it never overlaps the
        // full-layout case above.
        if (showRate != 100 && ScreenUtils.densityDpi / 160 == 2 && ScreenUtils.screenHeight <= 960) {
            defaultPaddingBottom = ScreenUtils.dpToPx(25.0f);
            defaultPaddingTop = ScreenUtils.dpToPx(5.0f);
        }
        // The 8 dp reduction is applied on top of whichever top padding was chosen above.
        if (ChargeLockerManager.getInstance(context).isServerAdEnabled()
                && ScreenUtils.density > 1.0f) {
            defaultPaddingTop -= ScreenUtils.dpToPx(8.0f);
        }
		percentContainer.setPadding(0, defaultPaddingTop, 0,
				defaultPaddingBottom);
		animationContainer = (AnimationViewTopContainer) LayoutInflater.from(
				context)
				.inflate(AppResources.Layout.cl_animation_views, null);
		AnimationView1Container animationView1Contaienr = (AnimationView1Container) animationContainer
		        .findViewById(AppResources.Id.animation_view1_container);
		speedTab = new SpeedTabView(context);
		RelativeLayout.LayoutParams speedTabLayoutParams = new RelativeLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		speedTabLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		animationView1Contaienr.addView(speedTab, speedTabLayoutParams);
		bottomContainer = (LinearLayout) animationContainer.findViewById(AppResources.Id.animation_view2_container);
		scrollView = (VScrollView) animationContainer
				.findViewById(AppResources.Id.vertical_srollview);
		// Ad children are built only when ads are to be shown; otherwise adView stays null.
		if (isScreenOn) {
			
			createAdView(context, style);
			loadAd();
			bottomContainer.addView(adView);
			// The ad view and scroll view start hidden. showFbAd or showOfflineAd make them
			// visible.
			adView.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.INVISIBLE);
            // There are three sizing cases: style 3 uses the header and half-icon heights,
            // showRate 100 uses the full and half heights, and anything else only sets the
            // background height. Only the third case later gets vertical scrolling and battery
            // forwarding.
            if (style == 3) {
                Logger.a("xzn", "mStyle : " + style + "   mShowRate : " + showRate);
                animationContainer
                        .setIsHalfState(
                                false,
                                (int) context
                                        .getResources()
                                        .getDimension(
                                                AppResources.Dimen.cl_ad_header_height),
                                (int) context
                                        .getResources()
                                        .getDimension(
                                                AppResources.Dimen.cl_ad_total_height_half_icon));
                animationContainer.setIsRemoveAvailable(true);
                animationContainer
                        .setBackgroudViewHeight((int) context
                                .getResources()
                                .getDimension(
                                        AppResources.Dimen.cl_ad_header_height));
            } else if (showRate == 100) {
                Logger.a("xzn", "mStyle : " + style + "   mShowRate : " + showRate);
                animationContainer
                        .setIsHalfState(
                                false,
                                (int) context
                                        .getResources()
                                        .getDimension(
                                                AppResources.Dimen.cl_ad_total_height),
                                (int) context
                                        .getResources()
                                        .getDimension(
                                                AppResources.Dimen.cl_ad_total_height_half));
                animationContainer.setIsRemoveAvailable(true);
            } else {
                animationContainer
                        .setBackgroudViewHeight((int) context
                                .getResources()
                                .getDimension(
                                        AppResources.Dimen.cl_ad_total_height_half));
            }
			// Scrolling stays off until an ad is shown. The show methods re-enable it only for the
			// third sizing case.
			animationContainer.setVscrollViewCanScrollVertical(false);
			animationContainer
					.setOnDragOpenListener(new AnimationViewTopContainer.OnDragOpenListener() {

						@Override
						public void onDragOpen() {
                            // Subclasses read this flag when reporting a click and then clear it.
                            isDragOpened = true;
                            adView.setOpenType(2);//标记打开类型为手动
                            adView.open();
						}
					});
		}
		addView(animationContainer);
		// These registrations outlive the view unless onDestroy removes them.
		BatteryMonitor.getInstance(context).addListener(batteryListener);
		ScreenStateMonitor.getInstance(context).addListener(screenOnListener);
		int currentLevel = BatteryMonitor.getInstance(this.context).getLevel();
        Logger.a("xexggs", "init batteryLevel : " + currentLevel);
		// A level of 0 is treated as not yet known, so the level is read again after 800 ms.
		// Either path ends in updateBattery, which posts to the main thread.
		if (currentLevel == 0) {
			AsyncExecutor.executeDelayed(new Runnable() {

                @Override
                public void run() {
                    int batteryLevelSecond = BatteryMonitor.getInstance(AdFluctuateSlideViewBase.this.context).getLevel();
                    Logger.a("xexggs", "init runOnAsyncThread batteryLevelSecond: " + batteryLevelSecond);
                    updateBattery(batteryLevelSecond);
                }
            }, 800L);
        } else {
            updateBattery(currentLevel);
        }
		// This is set right away from the first reading. The posted updateBattery later overwrites
		// it, using the full-charge text at level 100.
		leftMinutesText.setText(getChargingText(currentLevel));
	}

	/**
	 * Requires adView, so this only works when ads were enabled at construction.
	 */
	protected void showFbAd(final NativeAd nativeAd) {
		AsyncExecutor.postToMain(new Runnable() {

			@Override
			public void run() {
			    adView.setFbInfo(nativeAd);
                adView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                // Vertical scrolling is enabled only when style is not 3 and showRate is not 100,
                // which matches initLayout's third sizing case.
                if (style != 3
                        && showRate != 100) {
                    animationContainer.setVscrollViewCanScrollVertical(true);
                }
				animationContainer.setBackgroudViewVisible(true);
			}
		});

	}

	/**
	 * Mirrors showFbAd but fills the view from an offline ad.
	 */
	protected void showOfflineAd(final OfflineAd ad) {
		AsyncExecutor.postToMain(new Runnable() {
			
			@Override
			public void run() {
				adView.setOfflineInfo(ad);
				adView.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				if (style != 3
						&& showRate != 100) {
					animationContainer
							.setVscrollViewCanScrollVertical(true);
				}
				animationContainer.setBackgroudViewVisible(true);
			}
		});
	}

	/**
	 * 充电时的文字拼装
	 */
	public Spanned getChargingText(int batteryLevel) {
		// Remaining minutes equal minutes per percent times the percent still to charge, computed
		// as a long. For example, 3 minutes per percent at level 40 gives 180, which splits into 3
		// hours 0 minutes. Below 60 minutes the hour part is dropped.
		long leftMinutes = (long) BatteryMonitor.getInstance(context).getMinutesPerPercent() * (100 - batteryLevel);
		long hour = leftMinutes / 60;
		long min = leftMinutes % 60;
		String timeText;
		if (hour != 0) {
			timeText = hour + context.getString(AppResources.String.cl_power_saving_time_unit_hour)
					+ " " + min + context.getString(AppResources.String.cl_power_saving_time_unit_minute);
		} else {
			timeText = min + context.getString(AppResources.String.cl_power_saving_time_unit_minute);
		}
		// The time is wrapped in a coloured font tag, inserted as the format argument of the
		// resource string, and the result is parsed by Html.fromHtml.
		String timeColoredText = String.format("<font color=\"#ffce54\">%s</font>", timeText);
		String resultText = getResources().getString(AppResources.String.cl_power_saving_charging_text, timeColoredText);
		return Html.fromHtml(resultText);
	}

    /**
     * 判断广告是否有效,有子类完成逻辑
     */
	protected abstract boolean isAdValid();
    
    /**
     * 设置当前电量文字显示
     */
	public SpannableStringBuilder getPercentText(int level) {
	    // Only the digits get the larger text size; the percent symbol keeps the default. For
	    // "85%" the span covers indices 0 to 2. The span is exclusive-inclusive, so text inserted
	    // at its end inherits the size.
	    String percentValue = String.valueOf(level);
	    String percentSymbol = context.getString(AppResources.String.cl_power_percent_proportion);
	    int percentValueLength = percentValue.length();
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				percentValue + percentSymbol);
		spannableStringBuilder.setSpan(
				new TextAppearanceSpan(
						null,
						Typeface.NORMAL,
						(int) context
								.getResources()
								.getDimension(
										AppResources.Dimen.cl_percent_textsize),
						null, null), 0, percentValueLength,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableStringBuilder;
	}

	/**
	 * Removes both listeners registered in initLayout. adView is null-checked because it is
	 * created only when ads are shown.
	 */
	public void onDestroy() {
		BatteryMonitor.getInstance(context).removeListener(batteryListener);
		ScreenStateMonitor.getInstance(context).removeListener(screenOnListener);
        speedTab.reset();
        if (adView != null) {
            Logger.a("wbq", "AdFluctuateSlideViewBase:onDestory()");
            adView.destroy();
        }
    }

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	public void enableBatteryUpdate() {
		isBatteryUpdating = true;
	}

    /**
     * 电池状态变更，更新显示
     */
	public void updateBattery(final int level){
		AsyncExecutor.postToMain(new Runnable() {
			
			@Override
			public void run() {
				percentText.setText(getPercentText(level));
				if (isBatteryUpdating){
	                speedTab.setChangeTab(level);
					if (level == 100) { // 充电100%时显示文字
						leftMinutesText.setText(
								context.getResources().getString(AppResources.String.cl_power_saving_time_charge_full));
					} else {
						leftMinutesText.setText(getChargingText(level));
					}
				}
				Logger.a("hzw", "changebattery : " + level + "  mIsAdShow : "
						+ isAdShow + "   mAnimationView : "
						+ animationContainer + "  mShowRate : " + showRate
                        + " mStyle : " + style);
                // The level is forwarded to the container only in the third sizing case, which is
                // when ads are shown, showRate is not 100 and style is not 3.
                if (isAdShow && animationContainer != null
                        && showRate != 100
                        && style != 3) {
					animationContainer.onBatteryChanged(level);
				}
			}
		});
	}

	public void disableBatteryUpdate() {
		// The null guard covers calls made before the layout has been built.
		if (leftMinutesText != null && speedTab != null) {
			leftMinutesText.setText("");
			speedTab.reset();
		}
		isBatteryUpdating = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
        int curHeightOffset = 0;
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            final int childHeight = child.getMeasuredHeight();
            child.layout(l, curHeightOffset, r, curHeightOffset + childHeight);
            curHeightOffset += childHeight;
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        }
        setMeasuredDimension(resolveSize(widthMeasureSpec), resolveHeight(heightMeasureSpec));
	}
}
