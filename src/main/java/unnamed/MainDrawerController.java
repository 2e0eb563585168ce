/*
 * Drives the main screen's navigation drawer: setup finds the DrawerLayout, wires an
 * ActionBarDrawerToggle to the toolbar, then binds a click handler to each menu row. Each row
 * handler returns early when the ClickGuard flags a quick click, closes the drawer and opens its
 * target screen, and most also report a "side_but_cli" statistic with a per-row entrance code. The
 * header background follows the stored security level and is redrawn while the drawer settles
 * without being open, or when refreshHeader is called. The source field holds the entrance code
 * reported when the drawer opens. setup must run before onConfigChanged, syncState, setLocked and
 * onOptionsItemSelected2, which use the toggle or drawer without null checks.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.AboutActivity;
import com.elrevex.security.PremiumActivity;
import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.activity.AppLockActivity;
import com.elrevex.security.function.applock.activity.AppLockPreActivity;
import com.elrevex.security.function.menu.activity.MenuFeedbackActivity;
import com.elrevex.security.function.menu.activity.SecurityMenuSettingActivity;
import com.elrevex.security.notification.NotificationGuideActivity;
import com.elrevex.security.notification.NotificationManagerActivity;
import com.elrevex.security.scan.FullDiskScanActivity;
import com.elrevex.security.scan.permission.PermissionScanActivity;

public class MainDrawerController extends BasePresenter {

    /**
     * Set in setup from dl_drawer; openDrawerDelayed and closeDrawerDelayed fill it from the
     * left_drawer id instead if setup has not run yet.
     */
    private DrawerLayout drawerLayout;
    private CharSequence toolbarTitle;
    private CharSequence title;
    /**
     * Created in setup; onConfigChanged, syncState and onOptionsItemSelected2 call it without a
     * null check, so calling them before setup throws NullPointerException.
     */
    private ActionBarDrawerToggle toggle;
    private ClickGuard tracker;
    /**
     * Entrance code reported with "home_side_show" when the drawer opens; setSource can change it,
     * and onDrawerOpened puts it back to "2" after each report.
     */
    private String source = "2";

    public MainDrawerController(BaseActivity context) {
        super(context);
    }

    /**
     * Does nothing before drawerLayout is assigned; otherwise flips the start-side drawer between
     * open and closed.
     */
    private void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    protected BaseViewController createViewHolder(BaseActivity context) {
        return new DrawerMenuHolder(context);
    }

    /**
     * Finds each row by id in the activity and binds its click listener; needProfit, computed once
     * here, decides how the permission-scan, intruder and clean-junk rows look and whether the
     * intruder row shows at all.
     */
    private void setupMenuItems() {
        final int colorHighlight = activity.getResources().getColor(R.color.drawer_text_highlight);
        final int colorOrdinary = activity.getResources().getColor(R.color.drawer_text_normal);

        final ConfigManager configManager = AppComponents.getInstance().getConfigManager();
        final boolean notNewInstall = !SystemUtils.isNewInstallSince170();

        final ABTest abTest = ABTest.getInstance();

        final boolean isTestUser = abTest.isTestUser("a") || abTest.isTestUser("b");

        // True for a user in test group "a" or "b" who is not a new install, or for anyone whose
        // "key_gp_out_of_data" config holds a value other than the -1 default. Example: a new
        // install in group "a" with the key unset gives false, so the premium styling is skipped.
        final boolean needProfit = (isTestUser && notNewInstall)
                || (configManager.getInt("key_gp_out_of_data", -1) != -1);
        // app locker
        RelativeLayout appLocker = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_app_locker);
        appLocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flagged quick click returns before the drawer closes, so neither navigation
                // nor the statistic happens for it.
                if (tracker.isQuickClick(v)) {
                    return;
                }
                // A delay of 0 still posts the close to the drawer's message queue rather than
                // closing within this click.
                closeDrawerDelayed(0);
                AppConfig.getInstance().markAppLockVisited();
                // App lock is switched on first if it is off, then the password check decides the
                // target: an existing password launches the lock screen for this package, none
                // opens the setup screen. Any exception is printed and swallowed, and the
                // statistic below is still reported.
                try {
                    if (!AppLockManager.getInstance().isEnabled()) {
                        AppLockManager.getInstance().setEnabled(true);
                    }
                    AppLockManager.getInstance().checkPasswordExists(new AppLockCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                AppLockCache.getInstance().launchLock(activity.getPackageName());
                            } else {
                                activity.startActivity(AppLockPreActivity.createIntent(activity));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Entrance codes by row: app locker "1", clean junk "2", rate "4", feedback "5",
                // about "6", settings "7", deep scan "8", permission scan "9", notification
                // manager "10"; the intruder handler reports none.
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "1";
                StatisticsReporter.report(bean);
            }
        });
        // full scan
        RelativeLayout deepScan = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_deep_scan);
        deepScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                activity.startActivity(new Intent(activity, FullDiskScanActivity.class));
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "8";
                StatisticsReporter.report(bean);
            }
        });
        // permission scan
        RelativeLayout permissionScan = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_permission_scan);
        ImageView permissionScanIcon = (ImageView) activity.findViewById(com.elrevex.security.R.id.main_drawer_permission_scan_premium);
        TextView permissionScanText = (TextView) activity.findViewById(com.elrevex.security.R.id.main_drawer_permission_scan_text);
        ImageView iconView = (ImageView) activity.findViewById(com.elrevex.security.R.id.main_drawer_permission_scan_icon);
        // With needProfit the row shows the privacy icon, ordinary text colour and the premium
        // badge; otherwise the permission icon, highlight colour and a badge set INVISIBLE, which
        // keeps its space in the layout unlike GONE.
        if (needProfit) {
            iconView.setImageResource(com.elrevex.security.R.drawable.menu_privacy);
            permissionScanText.setTextColor(colorOrdinary);
            permissionScanIcon.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageResource(com.elrevex.security.R.drawable.menu_permission);
            permissionScanText.setTextColor(colorHighlight);
            permissionScanIcon.setVisibility(View.INVISIBLE);
        }
        permissionScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                boolean showPayment = false;
                // Because notNewInstall is true inside the first operand, the second reduces to
                // isTestUser. Example: an existing install in group "b", not in group "z", with
                // "key_gp_out_of_data" still -1 gets the premium screen; any other case opens the
                // permission scan.
                if (notNewInstall && (isTestUser || !notNewInstall)) {
                    if (!abTest.isTestUser("z")) {
                        if (configManager.getInt("key_gp_out_of_data", -1) == -1) {
                            showPayment = true;
                        }
                    }
                }
                if (showPayment) {
                    Intent premiumIntent = new Intent(activity, PremiumActivity.class);
                    // The permission-scan path passes guide_index 2, and the intruder path passes
                    // 3.
                    premiumIntent.putExtra("guide_index", 2);
                    activity.startActivity(premiumIntent);
                } else {
                    activity.startActivity(new Intent(activity, PermissionScanActivity.class));
                }
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "9";
                StatisticsReporter.report(bean);
            }
        });
        // notification manager
        RelativeLayout notificationManager = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_notification_manager);
        // Either flag can hide the row, but the listener below is attached regardless of
        // visibility.
        if (!PlatformConfig.notificationManagerEnabled) {
            notificationManager.setVisibility(View.GONE);
        }

        if (PlatformConfig.isRestrictedBuild() && PlatformConfig.hideNotificationManager) {
            notificationManager.setVisibility(View.GONE);
        }

        notificationManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                // The manager opens only when notification access is already granted; otherwise
                // the guide screen opens instead.
                if (SystemUtils.isNotificationAccessEnabled(activity)) {
                    activity.startActivity(new Intent(activity, NotificationManagerActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, NotificationGuideActivity.class));
                }
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "10";
                StatisticsReporter.report(bean);
            }
        });
        // intruder
        RelativeLayout intruderLayout = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_intruder);
        // The intruder row is wired only under needProfit; otherwise it is set GONE and never gets
        // a listener.
        if (needProfit) {
            ImageView intruderBuy = (ImageView) activity.findViewById(com.elrevex.security.R.id.main_drawer_intruder_premium);
            TextView intruderTitle = (TextView) activity.findViewById(com.elrevex.security.R.id.main_drawer_intruder_text);
            ((ImageView) activity.findViewById(com.elrevex.security.R.id.main_drawer_intruder_icon)).setImageResource(com.elrevex.security.R.drawable.menu_intruder);
            intruderTitle.setTextColor(colorOrdinary);
            intruderBuy.setVisibility(View.VISIBLE);
            intruderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tracker.isQuickClick(v)) {
                        return;
                    }
                    closeDrawerDelayed(0);
                    boolean showPayment = false;
                    // Same test as the permission-scan row; the payment path passes guide_index 3,
                    // and the free path runs the app-lock flow.
                    if (notNewInstall && (isTestUser || !notNewInstall)) {
                        if (!abTest.isTestUser("z")) {
                            if (configManager.getInt("key_gp_out_of_data", -1) == -1) {
                                showPayment = true;
                            }
                        }
                    }

                    if (showPayment) {
                        Intent premiumIntent = new Intent(activity, PremiumActivity.class);
                        premiumIntent.putExtra("guide_index", 3);
                        activity.startActivity(premiumIntent);
                    } else {
                        try {
                            if (!AppLockManager.getInstance().isEnabled()) {
                                AppLockManager.getInstance().setEnabled(true);
                            }
                            AppLockManager.getInstance().checkPasswordExists(new AppLockCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    // The static flag is set before either branch, so both the
                                    // lock screen and the setup screen start with it raised.
                                    AppLockActivity.showIntruderOnCreate = true;
                                    if (result) {
                                        AppLockCache.getInstance().launchLock(activity.getPackageName());
                                    } else {
                                        activity.startActivity(AppLockPreActivity.createIntent(activity));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            intruderLayout.setVisibility(View.GONE);
        }
        // clean junk
        RelativeLayout cleanJunk = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_clean_junk);
        cleanJunk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                // Launches the installed package through its launch intent when present; otherwise
                // opens a store listing, with the web URL passed as the second argument.
                if (SystemUtils.isPackageInstalled(SecurityApplication.getAppContext(), "com.gto.zero.zboost")) {
                    Intent junkIntent = SecurityApplication.getAppContext().getPackageManager().getLaunchIntentForPackage("com.gto.zero.zboost");
                    activity.startActivity(junkIntent);
                } else {
                    SystemUtils.openViaStoreOrUrl(SecurityApplication.getAppContext(), "market://details?id=com.gigmobile.booster",
                            "https://play.google.com/store/apps/details?id=com.gigmobile.booster");
                }
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "2";
                StatisticsReporter.report(bean);
            }
        });
        // Only the free case forces the row visible; under needProfit it keeps the visibility the
        // layout gives it.
        if (!needProfit) {
            cleanJunk.setVisibility(View.VISIBLE);
        }
        // rate
        RelativeLayout rate = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                SystemUtils.openMarketPage();
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "4";
                StatisticsReporter.report(bean);
            }
        });
        // feedback
        RelativeLayout feedback = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                activity.startActivity(new Intent(activity, MenuFeedbackActivity.class));
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "5";
                StatisticsReporter.report(bean);
            }
        });
        // about
        RelativeLayout about = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                activity.startActivity(new Intent(activity, AboutActivity.class));
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "6";
                StatisticsReporter.report(bean);
            }
        });
        // settings
        RelativeLayout settings = (RelativeLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracker.isQuickClick(v)) {
                    return;
                }
                closeDrawerDelayed(0);
                Intent toSettings = new Intent(activity, SecurityMenuSettingActivity.class);
                activity.startActivity(toSettings);
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "side_but_cli";
                bean.entrance = "7";
                StatisticsReporter.report(bean);
            }
        });
    }

    /**
     * Security level 1 selects the suspicious background and 2 the danger one; every other value,
     * 0 included, falls back to safe. The theme-aware getDrawable is used only above LOLLIPOP, so
     * API 21 itself takes the older call, and setBackground only above JELLY_BEAN, so API 16 uses
     * setBackgroundDrawable. A null drawable leaves the current background in place.
     */
    private void updateHeaderBackground() {
        final int state = AppConfig.getInstance().getSecurityLevel();
        int id;
        switch (state) {
            case 1:
                id = R.drawable.bg_suspicious;
                break;
            case 2:
                id = com.elrevex.security.R.drawable.bg_danger;
                break;
            default:
                id = com.elrevex.security.R.drawable.bg_safe;
                break;
        }
        FrameLayout headerLayout = (FrameLayout) activity.findViewById(com.elrevex.security.R.id.main_drawer_header_layout);
        Resources resources = activity.getResources();
        Drawable drawable;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            drawable = resources.getDrawable(id, null);
        } else {
            drawable = resources.getDrawable(id);
        }
        if (drawable != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                headerLayout.setBackground(drawable);
            } else {
                headerLayout.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Order matters: the drawer is found before the toggle is built around it, the toggle is
     * registered as the drawer listener, and the tracker is created after the listeners are bound.
     */
    public void setup() {
        title = toolbarTitle = activity.getTitle();
        drawerLayout = (DrawerLayout) activity.findViewById(com.elrevex.security.R.id.dl_drawer);
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        toggle = new ActionBarDrawerToggle(activity, drawerLayout,
                (Toolbar) activity.findViewById(com.elrevex.security.R.id.toolbar),
                0, 0) {
            @Override
            public void onDrawerClosed(View view) {
                // no-op
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Reports with the current source and then resets it, so a value from setSource
                // applies to one opening only.
                reportDrawerShown();
                source = "2";
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Settling while not yet counted as open covers the start of an opening animation,
                // so the header is redrawn before the drawer shows.
                if (newState == DrawerLayout.STATE_SETTLING && !isDrawerOpen()) {
                    updateHeaderBackground();
                }
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                boolean result;
                // The home item toggles the drawer here and consumes the event by returning true;
                // every other item goes to the default toggle handling.
                if (item != null && item.getItemId() == android.R.id.home) {
                    toggleDrawer();
                    result = true;
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                return result;
            }
        };

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
        // With the indicator disabled the toggle does not handle navigation clicks itself, which
        // is why the listener above toggles the drawer.
        toggle.setDrawerIndicatorEnabled(false);
        // The overridden open, close and state callbacks fire only because the toggle is
        // registered here as the drawer listener.
        drawerLayout.setDrawerListener(toggle);

        setupMenuItems();
        // The handlers read tracker only at click time, so creating it after setupMenuItems is
        // enough while both run in this one call.
        tracker = new ClickGuard();
    }

    private void reportDrawerShown() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "home_side_show";
        bean.entrance = source;
        StatisticsReporter.reportWithFlag(bean, true);
    }

    /**
     * The runnable reads drawerLayout when it runs, after delayMills milliseconds on the drawer's
     * own queue, and opens only the start-side drawer.
     */
    public void openDrawerDelayed(int delayMills) {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) activity.findViewById(com.elrevex.security.R.id.left_drawer);
        }
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }, delayMills);
    }

    public void onConfigChanged(Configuration newConfig) {
        toggle.onConfigurationChanged(newConfig);
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * true sets LOCK_MODE_UNLOCKED, leaving the drawer free to open; false sets
     * LOCK_MODE_LOCKED_CLOSED, keeping it shut.
     */
    public void setLocked(boolean isLock) {
        if (isLock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Delegates to the toggle's overridden handler, so the home item toggles the drawer and
     * returns true.
     */
    public boolean onOptionsItemSelected2(MenuItem item) {
        return toggle.onOptionsItemSelected(item);
    }

    public void refreshHeader() {
        updateHeaderBackground();
    }

    /**
     * closeDrawers closes every drawer in the layout, not just the start-side one that
     * openDrawerDelayed opens.
     */
    public void closeDrawerDelayed(int delayMillis) {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) activity.findViewById(com.elrevex.security.R.id.left_drawer);
        }
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawers();
            }
        }, delayMillis);
    }

    /**
     * Returns false before drawerLayout has been assigned.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null ? drawerLayout.isDrawerOpen(GravityCompat.START) : false;
    }

    public void syncState() {
        toggle.syncState();
    }
}
