/*
 * Runs a premium subscription screen: a four-page guide pager that advances every five seconds,
 * plus year and month buttons that start an in-app billing purchase through AppBillingManager.
 * onCreate inflates the guide pages, wires the views, reads the guide_index extra, reports the
 * page view and sets up billing; the inventory callback marks billing ready, works out whether a
 * subscription is active and updates the title. A button tapped before billing is ready is
 * remembered in pendingAnnual behind a loading dialog and launched once the inventory arrives.
 * Auto-scroll runs on a single-thread scheduler started in onResume and stopped by a touch, a drag
 * or onUserLeaveHint; its thread only bumps currentPage and posts to a main-thread handler that
 * moves the pager.
 */
package com.elrevex.security;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppBillingManager;
import unnamed.IabResult;
import unnamed.Inventory;
import unnamed.Purchase;
import unnamed.AppComponents;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.SystemUtils;
import unnamed.ClickGuard;
import unnamed.ScreenUtils;
import unnamed.ViewFinder;

public class PremiumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout container;
    /**
     * Holds the page views in the order onCreate inflates them; the adapter serves them directly,
     * so the pager has four pages.
     */
    private List guidePages = new ArrayList();
    private ScheduledExecutorService autoScrollExecutor;
    /**
     * Written by the scheduler thread and by onCreate, and read on the main thread when the
     * handler moves the pager.
     */
    private int currentPage = 0;
    private AppBillingManager billingHelper;
    private ProgressDialog loadingDialog;
    /**
     * Starts from the saved config value in setupViews and is replaced by the inventory result; it
     * also picks the purchase report's tab.
     */
    private boolean purchased = false;
    /**
     * Taken from the intent (default 1); 2 opens the second page, and the value is reported as the
     * entrance.
     */
    private int guideIndex = 1;
    private ClickGuard clickFilter;
    /**
     * Set only when billing setup yields a non-null inventory; until then a button tap opens the
     * loading dialog instead of buying.
     */
    private boolean billingReady = false;
    /**
     * Records which button was tapped while billing was not ready, so the purchase can be replayed
     * later.
     */
    private boolean pendingAnnual = true;

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * handleMessage can touch the pager.
     */
    private Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentPage);
        }
    };

    class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            if (guidePages.size() > 0) {
                // Wraps around: with four pages, page 3 advances to 0.
                currentPage = (currentPage + 1) % guidePages.size();
                // The scheduler thread must not touch views, so the page change is handed to the
                // main-thread handler.
                pageHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * setup views .
     */
    private void setupViews() {
        View backBtn = ViewFinder.findView(this, R.id.ib_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        container = (LinearLayout) findViewById(R.id.container);
        // A limit of 3 on each side keeps all four pages attached wherever the pager is.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(ScreenUtils.dpToPx(16));

        // A touch anywhere on the container stops auto-scroll for good and forwards the event, so
        // dragging beside the pager still moves it.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(autoScrollExecutor!=null){
                    autoScrollExecutor.shutdownNow();
                    autoScrollExecutor = null;
                }
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });

        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(this);

        View premiumYearButton = ViewFinder.findView(this, R.id.premiumYearButton);
        premiumYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that clickFilter reports as quick are dropped, so rapid taps do not start
                // several purchases.
                if (!clickFilter.isQuickClick(v)) {
                    startPurchase(true);
                }
            }
        });
        View premiumMonthButton = ViewFinder.findView(this, R.id.premiumMonthButton);
        premiumMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickFilter.isQuickClick(v)) {
                    startPurchase(false);
                }
            }
        });

        // Test group "b" sees only the annual button, widened to full width with a 16 dp right
        // margin and single-button texts.
        if (ABTest.getInstance().isTestUser("b")) {
            premiumMonthButton.setVisibility(View.GONE);
            ViewFinder.findView(this, R.id.premiumDiscount).setVisibility(View.GONE);
            ((TextView)(ViewFinder.findView(this, R.id.premiumYearTop))).setText(R.string.premium_guide_year_button_top_single);
            ((TextView)(ViewFinder.findView(this, R.id.premiumYearBottom))).setText(R.string.premium_guide_year_button_bottom_single);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) premiumYearButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.rightMargin = ScreenUtils.dpToPx(16);
            premiumYearButton.setLayoutParams(layoutParams);
        }


        // Any stored value other than -1 under this key counts as purchased until billing answers.
        purchased = AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1) != -1;
        updatePremiumTitle(purchased);
    }

    /**
     * The loading dialog can be cancelled; cancelling nulls it, so the inventory callback will not
     * replay the purchase.
     */
    private void startPurchase(boolean annual) {
        if (billingReady) {
            launchPurchaseFlow(annual);
        } else {
            pendingAnnual = annual;
            loadingDialog = ProgressDialog.show(this,
                    null, getResources().getString(R.string.premium_guide_loading),
                    false, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loadingDialog = null;
                        }
                    });
        }
    }

    private void updatePremiumTitle(boolean purchased) {
        TextView title = (TextView) ViewFinder.findView(this, R.id.premiumTitle);
        TextView yearTitle = (TextView) ViewFinder.findView(this, R.id.premiumYearTop);
        if(purchased){
            title.setText(R.string.premium_guide_title_purchased);
            yearTitle.setText(R.string.premium_guide_year_button_top_renew);
        }
        else{
            title.setText(R.string.premium_guide_title);
            if (ABTest.getInstance().isTestUser("b")) {
                yearTitle.setText(R.string.premium_guide_year_button_top_single);
            } else {
                yearTitle.setText(R.string.premium_guide_year_button_top);
            }
        }
    }

    private void launchPurchaseFlow(boolean annual) {
        // The annual button in test group "b" uses its own product ID instead of the normal annual
        // one.
        String productID = annual ? "annual_premium_2399" : "monthly_premium_299";
        if (ABTest.getInstance().isTestUser("b") && annual) {
            productID = "com.elrevex.security_anual.premium.2399.onebutton.test";
        }
        billingHelper.launchPurchase(this, productID, new AppBillingManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(IabResult result, Purchase purchase) {
                int resultCode = result.getResponse();
                // Responses 0 and 7 both switch the title to the purchased form; only a result
                // reporting success also resets the prompt state and saves SKU and token. -2011
                // shows an error toast, and other codes do nothing.
                if (resultCode == 0 ||
                        result.getResponse() == 7) {
                    updatePremiumTitle(true);
                    if (result.isSuccess()) {
                        SystemUtils.resetGpPromptState();
                        billingHelper.saveSubscriptionState(purchase.getSku(), purchase.getToken());
                    }
                } else if (resultCode == -2011) {
                    Toast.makeText(PremiumActivity.this, R.string.premium_gp_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The buy statistic is sent right after launching the flow, whatever the outcome; tab "2"
        // means a purchase was already known.
        Statistics101Bean statisticsBean = Statistics101Bean.create();
        statisticsBean.operateId = annual ?
                "pre_buy_year" :
                "pre_buy_month";
        statisticsBean.entrance = String.valueOf(guideIndex);
        statisticsBean.tab = purchased ? "2" : "1";
        StatisticsReporter.report(statisticsBean);
    }

    class GuidePagerAdapter extends PagerAdapter {

        // Create the page for the given position.  The adapter is responsible
        // for adding the view to the container given here, although it only
        // must ensure this is done by the time it returns from
        // {@link #finishUpdate(android.view.ViewGroup)}.
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself serves as the key, which isViewFromObject matches by identity.
            View pager = (View) guidePages.get(position);
            container.addView(pager);
            return pager;
        }

        // Remove a page for the given position.  The adapter is responsible
        // for removing the view from its container, although it only must ensure
        // this is done by the time it returns from {@link #finishUpdate(android.view.ViewGroup)}.
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Return the number of views available.
        public int getCount() {
            return guidePages.size();
        }

        // Determines whether a page View is associated with a specific key object
        // as returned by instantiateItem(ViewGroup, int). This method is required
        // for a PagerAdapter to function properly.
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        clickFilter = new ClickGuard();


        // Pages are inflated without a parent; the adapter adds each to the pager's container when
        // asked.
        View arrestView = getLayoutInflater().inflate(R.layout.premium_guide_intruder_alert, null);
        guidePages.add(arrestView);

        View privacyView = getLayoutInflater().inflate(R.layout.premium_guide_privacy_censor, null);
        guidePages.add(privacyView);

        View cardsView = getLayoutInflater().inflate(R.layout.premium_guide_no_ad, null);
        guidePages.add(cardsView);

        View moreView = getLayoutInflater().inflate(R.layout.premium_guide_more, null);
        guidePages.add(moreView);


        setupViews();
        Intent intent = getIntent();
        if (intent != null) {
            guideIndex = intent.getIntExtra("guide_index", 1);
            // Runs after setupViews so viewPager exists; setting currentPage too makes auto-scroll
            // continue from the second page.
            if (guideIndex == 2) {
                currentPage = 1;
                viewPager.setCurrentItem(currentPage);
            }
        }

        Statistics101Bean statisticsBean = Statistics101Bean.create();
        statisticsBean.operateId = "pre_page_show";
        statisticsBean.entrance = String.valueOf(guideIndex);
        StatisticsReporter.report(statisticsBean);

        billingHelper = AppBillingManager.getInstance();
        billingHelper.setup(this, new AppBillingManager.InventoryCallback() {
            @Override
            public void onInventoryReady(Inventory inventory) {
                // A null inventory leaves billingReady false, so later taps keep waiting behind
                // the dialog.
                if (inventory == null) {
                    return;
                }
                billingReady = true;
                List subscriptions = inventory.getAllPurchases();
                if (subscriptions.size() == 0) {
                    purchased = false;
                } else {
                    // Only the first purchase is checked: an auto-renewing one or one with
                    // purchase state 0 counts as active.
                    Purchase currentSubscription = (Purchase) subscriptions.get(0);
                    //check if we have an active subscription
                    if (currentSubscription.isAutoRenewing()) {
                        purchased = true;
                    } else {
                        if (currentSubscription.getPurchaseState() == 0) {
                            purchased = true;
                        } else {
                            purchased = false;
                        }
                    }
                }
                updatePremiumTitle(purchased);
                // A dialog still open means a tap is waiting: it is dismissed and the tap
                // replayed, and since billingReady is now true, startPurchase launches directly.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    startPurchase(pendingAnnual);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing helper when the screen is destroyed.
        billingHelper.dispose();
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the first drag while the scheduler runs stops it and reports pre_slide; after that
        // the executor is null, so later drags send nothing.
        if(state == ViewPager.SCROLL_STATE_DRAGGING && autoScrollExecutor!=null){
            autoScrollExecutor.shutdownNow();
            autoScrollExecutor = null;
            Statistics101Bean statisticsBean = Statistics101Bean.create();
            statisticsBean.operateId = "pre_slide";
            StatisticsReporter.report(statisticsBean);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (viewPager != null) {
            // Both views are redrawn on every scroll frame so the container stays in step with the
            // pager.
            viewPager.invalidate();
        }
        if (container != null) {
            container.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Dot children are matched to pages by index, so the dot at the selected position gets the
        // focused image and the rest the normal one.
        LinearLayout pagerDots = (LinearLayout) findViewById(R.id.pagerDots);

        for (int i = 0; i < pagerDots.getChildCount(); i++) {
            ImageView imageView = (ImageView) pagerDots.getChildAt(i);
            if (imageView != null) {
                // adjust the image focused or not with in the viewpager
                imageView.setImageResource(position == i ? R.drawable.dot_focus : R.drawable.dot_normal);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // scheduling auto scroll in every 5 seconds
        autoScrollExecutor = Executors.
                newSingleThreadScheduledExecutor();

        // The first advance comes after 5 s, then each run follows 5 s after the previous one
        // ends.
        autoScrollExecutor.scheduleWithFixedDelay(new AutoScrollTask(),5,5, TimeUnit.SECONDS);

    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Auto-scroll stops when the user leaves the screen, for example by pressing home;
        // onResume starts a new scheduler.
        if(autoScrollExecutor!=null){
            autoScrollExecutor.shutdownNow();
            autoScrollExecutor = null;
        }
    }

}
