/*
 * Shows the app-lock screen: a list of installed apps that can be locked, a search bar that
 * filters it, a header entry to intruder photos, and the prompts that lead the user to set a
 * password and grant usage access. onCreate reads the password state from the intent, builds the
 * views and loads the locker group asynchronously; the result is posted to the main thread, where
 * onLockerReady fills the list and may check permissions. The pending item and lock-all flags
 * carry a lock request across a trip to password setup or system settings, and onResume applies
 * it. After the user opens usage-access settings, a Handler polls for the grant until a timeout.
 * Event-bus callbacks keep lock states and intruder counts current.
 */
package com.elrevex.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.PremiumActivity;
import com.elrevex.security.R;
import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.activity.view.ProgressWheel;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.BaseRightTitle;
import com.elrevex.security.common.ui.RightTileWithTwoBtn;
import com.elrevex.security.common.ui.floatlistview.FloatingGroupExpandableListView;
import com.elrevex.security.function.applock.intruder.IntruderMainActivity;
import com.elrevex.security.function.applock.intruder.IntruderShotInfoActivity;
import com.elrevex.security.function.applock.model.bean.LockerGroup;
import com.elrevex.security.function.applock.model.bean.LockerItem;
import com.elrevex.security.function.applock.view.AppLockSearchBar;
import com.elrevex.security.privacy.PrivacyGuardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppBillingManager;
import unnamed.AppComponents;
import unnamed.PlatformConfig;
import unnamed.AppLockCallback;
import unnamed.AppLockCache;
import unnamed.AppLockRecommendDialog;
import unnamed.AppLockerEvent;
import unnamed.Logger;
import unnamed.BaseViewHolder;
import unnamed.ClickGuard;
import unnamed.ConfirmDialog;
import unnamed.ConfirmStyle1Dialog;
import unnamed.EntranceSeenEvent;
import unnamed.AppIconLoader;
import unnamed.ExitEvent;
import unnamed.ExpandableAdapterWrapper;
import unnamed.FeatureSwitch;
import unnamed.HomeKeyListener;
import unnamed.LockedItemsChangedEvent;
import unnamed.TitledLockerGroup;
import unnamed.LockerListAdapter;
import unnamed.AppLockManager;
import unnamed.MainMenuDialog;
import unnamed.MenuItemListener;
import unnamed.PhotoLockManager;
import unnamed.RefreshIntruderEvent;
import unnamed.RefreshLockEvent;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.SystemDialogReceiver;
import unnamed.SystemUtils;

public class AppLockActivity extends PrivacyGuardActivity implements RightTileWithTwoBtn.LeftClickListener, RightTileWithTwoBtn.RightClickListener, MenuItemListener {
    private AppLockRecommendDialog unlockDialog;
    /**
     * Comes from the launching intent and later from the password-setup result. It gates the menu
     * button, the permission prompt and the pending locks applied in onResume.
     */
    private boolean hasPassword = false;
    private LockerGroup lockerGroup;
    private LockerListAdapter adapter;
    private FloatingGroupExpandableListView listView;
    private View recommendHeader;
    private IntruderEntranceHolder intruderEntrance;
    private boolean isDataLoaded = false;
    /**
     * Set while the usage-access dialog is open so that repeated calls to ensureUsagePermission do
     * not stack dialogs. The dialog's result listener clears it.
     */
    private boolean isPermissionDialogShown = false;
    private SystemDialogReceiver screenLockController = null;
    /**
     * Lock request saved by other code through setPendingItem. onResume applies it once a password
     * and usage access are both present, then clears it unless skipReset was turned off.
     */
    private LockerItem pendingItem = null;
    private boolean pendingDismiss = false;
    private boolean pendingShowAll = false;
    /**
     * While true, onResume clears the pending lock state after each pass. onActivityResult sets it
     * to false so the pending item survives the single onResume that follows a successful password
     * setup.
     */
    private boolean skipReset = true;
    private boolean passwordJustSet = false;
    /**
     * Set only after the user confirms the permission dialog. checkUsageGrantedAndUnlock polls
     * only while it is true, and onResume clears it and stops the polling once the user comes
     * back.
     */
    private boolean waitingForUsagePermission = false;
    private AppLockSearchBar searchBar = null;
    private String searchKeyword = "";
    private boolean isSearching = false;
    private BaseRightTitle titleBar;
    private RightTileWithTwoBtn titleButtons;
    private ProgressWheel progressWheel;
    private MainMenuDialog menuPopup;
    private ClickGuard clickThrottle;
    /**
     * Unfiltered copy of the list's single group, taken in setupList. Search filtering rebuilds
     * the visible group from this list, so it stays null until the data has loaded.
     */
    private List allItems = null;
    /**
     * One-shot static flag: when set before this activity is created, onCreate opens the intruder
     * screen and then resets it to false.
     */
    public static boolean showIntruderOnCreate = false;
    private boolean intruderEnabled;

    /**
     * Opens the system usage-access settings, then queues the first poll after 500 ms and a stop
     * message after 60 seconds. Polling continues every 500 ms until access is granted or the stop
     * message removes both pending messages.
     */
    private void startUsagePolling() {
        SystemUtils.openUsageAccessSettings(SecurityApplication.getAppContext());
        this.usageHandler.sendEmptyMessageDelayed(0, 500);
        this.usageHandler.sendEmptyMessageDelayed(1, 60000);
    }

    /**
     * The left title button enters search mode: the title bar hides (INVISIBLE keeps its space),
     * the search bar takes focus, the soft keyboard is toggled on, and a search-click statistic is
     * reported.
     */
    @Override
    public void onLeftClick() {
        this.titleBar.setVisibility(View.INVISIBLE);
        this.searchBar.setVisibility(View.VISIBLE);
        this.searchBar.requestFocus();
        ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        this.isSearching = true;
        Statistics101Bean statistics = new Statistics101Bean();
        statistics.operateId = "lock_sea_cli";
        statistics.entrance = "2";
        StatisticsReporter.report(statistics);
    }

    /**
     * Only the settings item has an action, and any exception from starting that activity is
     * dropped. The popup is dismissed after every click, whatever the item.
     */
    @Override
    public void onMenuItemClick(View view, int position, long id) {
        if (this.menuPopup != null) {
            switch ((int) id) {
                case R.id.applock_menu_seting:
                    try {
                        startActivity(new Intent(this, AppLockSettingActivity.class));
                        break;
                    } catch (Exception e) {
                        break;
                    }
                default:
                    break;
            }
            this.menuPopup.dismiss();
        }
    }

    /**
     * Called from outside this class to queue a single app to lock; onResume consumes it.
     */
    public void setPendingItem(LockerItem item) {
        this.pendingItem = item;
    }

    /**
     * Queues a lock-all request. onResume turns it into adapter.lockAll() once both prerequisites
     * are met.
     */
    public void setPendingShowAll(boolean pendingShowAll) {
        this.pendingShowAll = pendingShowAll;
    }

    @Override
    public void onRightClick() {
        toggleMenuPopup();
    }

    /**
     * Returns true when the user was sent to a prompt and false when locking can go ahead. Without
     * a password, it starts password setup and returns true. With a password, it returns the
     * result of ensureUsagePermission, which is false only when usage access is already present
     * and no dialog is open.
     */
    public boolean requirePasswordOrPermission() {
        boolean z = true;
        if (this.hasPassword) {
            z = ensureUsagePermission();
        } else {
            startPasswordSetup();
        }
        return z;
    }

    /**
     * Returns the trimmed keyword, lower-cased with Locale.US, so callers can match or highlight
     * it the same way filterItems does.
     */
    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    public List getAllItems() {
        return this.allItems;
    }

    /**
     * Only the result code is checked. An OK result whose extra says a password now exists checks
     * usage access, shows the menu button, and sets skipReset to false so the following onResume
     * can still apply the pending lock.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    this.hasPassword = data.getBooleanExtra("intent_extra_has_password", false);
                    if (this.hasPassword) {
                        ensureUsagePermission();
                        this.skipReset = false;
                        this.titleButtons.setRightBtnVisible(View.VISIBLE);
                        this.passwordJustSet = true;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Back first leaves search mode; only when no search is active does it close the screen.
     */
    @Override
    public void onBackPressed() {
        if (!exitSearchMode()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity registers itself on the event bus here for the onEventMainThread handlers
        // below; onDestroy unregisters it.
        super.onCreate(savedInstanceState);
        SecurityApplication.getEventBus().register(this);
        setContentView(R.layout.activity_applock_layout);
        // When the entered-locker flag is false, the current time is recorded as the
        // first-entrance time.
        if (!AppComponents.getInstance().getConfigManager().getBoolean("key_has_enter_app_locker_activity", false)) {
            AppComponents.getInstance().getConfigManager().putLong("key_new_user_first_entrance_locker_activity_time", System.currentTimeMillis());
        }
        AppIconLoader.init(this);
        AppIconLoader.getInstance().register((Object) this);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras must be read before initViews, because initViews hides the menu button
            // when there is no password. A missing show-locker extra defaults to true, which
            // requests a lock on this app's own package.
            boolean isShowLocker = intent.getBooleanExtra("intent_extra_show_locker", true);
            this.hasPassword = intent.getBooleanExtra("intent_extra_has_password", false);
            if (isShowLocker) {
                AppLockCache.getInstance().requestLock(getPackageName());
            }
        }
        initViews();
        // The group loads asynchronously. The callback stores it and sets isDataLoaded, then posts
        // onLockerReady to the main thread, because that method touches views.
        AppLockManager.getInstance().loadLockerGroup(new AppLockCallback() {
            @Override
            public void onGroupLoaded(LockerGroup result) {
                AppLockActivity.this.lockerGroup = result;
                AppLockActivity.this.isDataLoaded = true;
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        AppLockActivity.this.onLockerReady();
                    }
                });
            }
        });
        // Pressing Home, opening recent apps or locking the screen all post an ExitEvent and
        // finish this screen, so it is not left open in the background.
        this.screenLockController = new SystemDialogReceiver(this, new HomeKeyListener() {
            @Override
            public void onHomeKey() {
                AppLockActivity.this.exitApp();
            }

            @Override
            public void onRecentApps() {
                AppLockActivity.this.exitApp();
            }

            @Override
            public void onLock() {
                AppLockActivity.this.exitApp();
            }
        });
        markEntranceSeen();
        // Read once here. It later decides whether the intruder entry opens the intruder screen or
        // the premium screen, and whether onLockerReady sets up intruder updates at all.
        this.intruderEnabled = AppBillingManager.isSubscriptionHidden();
        if (showIntruderOnCreate) {
            startActivity(new Intent(this, IntruderMainActivity.class));
            showIntruderOnCreate = false;
        }
    }

    /**
     * Replaces the contents of group 0 with either every item from allItems or the items whose
     * label contains the keyword, ignoring case. For example, " Lo " becomes "lo" and matches a
     * label such as "Clock". Nothing happens before the adapter exists, which also keeps allItems
     * from being read while still null.
     */
    private void filterItems(String keyword) {
        if (this.adapter != null) {
            String key = keyword.trim();
            this.searchKeyword = key.toString().toLowerCase(Locale.US);
            if (key.equals("")) {
                ((TitledLockerGroup) this.adapter.getGroupItem(0)).getItems().clear();
                ((TitledLockerGroup) this.adapter.getGroupItem(0)).getItems().addAll(this.allItems);
            } else {
                ((TitledLockerGroup) this.adapter.getGroupItem(0)).getItems().clear();
                int i = 0;
                while (i < this.allItems.size()) {
                    if (((LockerItem) this.allItems.get(i)).getLabel().toLowerCase(Locale.US).contains(this.searchKeyword)) {
                        ((TitledLockerGroup) this.adapter.getGroupItem(0)).getItems().add(this.allItems.get(i));
                    }
                    i++;
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false when no search is active so callers can fall back to finishing. Otherwise it
     * restores the title bar, clears the search text, refills group 0 from allItems and returns
     * true.
     */
    private boolean exitSearchMode() {
        if (!this.isSearching) {
            return false;
        }
        this.titleBar.setVisibility(View.VISIBLE);
        this.searchBar.setVisibility(View.GONE);
        this.searchBar.clearText();
        this.searchBar.showKeyboard();
        this.isSearching = false;
        if (this.adapter != null) {
            ((TitledLockerGroup) this.adapter.getGroupItem(0)).getItems().clear();
            ((TitledLockerGroup) this.adapter.getGroupItem(0)).getItems().addAll(this.allItems);
            this.adapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Wires the title bar, the two-button title widget, the list, the spinner and the search bar.
     * The menu button starts hidden when there is no password; onActivityResult shows it again
     * after setup.
     */
    private void initViews() {
        this.titleBar = (BaseRightTitle) findViewById(R.id.applock_title);
        this.titleBar.setBackText(R.string.activity_applock_title);
        this.titleBar.setBackgroundColor(getResources().getColor(R.color.menu_setting_title));
        this.titleBar.setOnBackClickListener(new BaseRightTitle.OnBackClickListener() {
            @Override
            public void onBackClick() {
                if (!AppLockActivity.this.exitSearchMode() && !AppLockActivity.this.isFinishing()) {
                    AppLockActivity.this.finish();
                }
            }
        });
        this.titleButtons = (RightTileWithTwoBtn) LayoutInflater.from(this).inflate(R.layout.common_right_title_two_btn, this.titleBar, false);
        this.titleButtons.setRightImgRes(R.drawable.btn_menu);
        this.titleButtons.setLeftImgRes(R.drawable.applock_search);
        this.titleButtons.setOnLeftClickListener(this);
        this.titleButtons.setOnRightClickListener(this);
        if (!this.hasPassword) {
            this.titleButtons.setRightBtnVisible(View.GONE);
        }
        this.titleBar.addRightView(this.titleButtons);
        this.listView = (FloatingGroupExpandableListView) findViewById(R.id.applock_listview);
        this.progressWheel = (ProgressWheel) findViewById(R.id.applock_progress);
        this.searchBar = (AppLockSearchBar) findViewById(R.id.applock_search);
        // The search bar's own back button leaves search mode if one is active, otherwise it
        // closes the screen.
        this.searchBar.setOnBackClickListener(new AppLockSearchBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                if (!AppLockActivity.this.exitSearchMode()) {
                    AppLockActivity.this.finish();
                }
            }
        });
        this.searchBar.setOnTextChangeListener(this.searchWatcher);
    }

    /**
     * Filters on every text change. beforeTextChanged and afterTextChanged are required by the
     * interface and do nothing here.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            AppLockActivity.this.filterItems(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Posts an ExitEvent for other listeners on the bus before closing this screen.
     */
    private void exitApp() {
        SecurityApplication.getEventBus().post(new ExitEvent());
        finish();
    }

    /**
     * Runs on the main thread after the group loads. It hides the spinner and builds the list. It
     * then initializes the manager on first use, or otherwise checks whether any app is already
     * locked. The intruder steps run only when intruderEnabled is set.
     */
    private void onLockerReady() {
        updateLoadingIndicator();
        setupList();
        if (!AppLockManager.getInstance().isInitialized()) {
            AppLockManager.getInstance().initialize();
        } else {
            checkLockedItems();
        }
        boolean isShowIntruderPage = AppComponents.getInstance().getConfigManager().getBoolean("key_is_enter_intruder_show_page", false);
        boolean hasPermission = SystemUtils.hasUsageAccess(SecurityApplication.getAppContext());
        // A platform setting can force the permission to count as granted for the intruder check
        // below.
        if (PlatformConfig.SKIP_PERMISSION_CHECK) {
            hasPermission = true;
        }
        if (!this.intruderEnabled) {
            return;
        }
        // The intruder info screen launches only when its page has not been marked as shown and
        // usage access is available.
        if (!isShowIntruderPage && hasPermission) {
            IntruderShotInfoActivity.launch();
        }
        subscribeIntruderEvents();
    }

    /**
     * Stops at the first enabled item. Any locked app means locking needs usage access, so the
     * permission prompt is shown if access is missing.
     */
    private void checkLockedItems() {
        List<LockerItem> data = this.lockerGroup.getItems();
        boolean hasLocked = false;
        for (LockerItem item : data) {
            if (item.enabled) {
                hasLocked = true;
                break;
            }
        }
        if (hasLocked) {
            ensureUsagePermission();
        }
    }

    /**
     * Skipped while the activity is finishing. Confirming the dialog opens settings and starts
     * polling; cancelling only clears isPermissionDialogShown. The content height is 220 dp
     * converted to pixels with the display density, for example 440 px at density 2.0.
     */
    private void showUsagePermissionDialog() {
        if (!isFinishing()) {
            ConfirmStyle1Dialog dialog = new ConfirmStyle1Dialog(this);
            dialog.setContentHeight((int) (getResources().getDisplayMetrics().density * 220.0f));
            dialog.setMessage2Color(getResources().getColor(R.color.common_dialog_detail2_green));
            dialog.setTitleRes(R.string.app_lock_perm_settings_title);
            dialog.setMessage1Res(R.string.app_lock_perm_settings_message);
            dialog.setMessage2Res(R.string.app_lock_notice_enable_usage_stats);
            dialog.setConfirmRes(R.string.app_lock_enable_usage_stats);
            dialog.setCancelRes(R.string.common_cancel);
            dialog.setResultListener(new ConfirmDialog.ResultListener() {
                @Override
                public void onResult(boolean result) {
                    AppLockActivity.this.isPermissionDialogShown = false;
                    if (result) {
                        AppLockActivity.this.startUsagePolling();
                        AppLockActivity.this.waitingForUsagePermission = true;
                    }
                }
            });
            dialog.showFixedHeight();
            Statistics101Bean statistics = Statistics101Bean.create();
            statistics.operateId = "lock_bom_pop";
            statistics.entrance = String.valueOf("2");
            statistics.tab = String.valueOf(0);
            StatisticsReporter.report(statistics);
        }
    }

    private void reportLockSuccess() {
        Statistics101Bean statistics = Statistics101Bean.create();
        statistics.operateId = "lock_sta_suc";
        StatisticsReporter.report(statistics);
    }

    /**
     * Only API 21 and API 22+ need the check, and each uses its own helper; on older versions z2
     * stays false. It returns true when a dialog is now shown or was already showing, and false
     * only when access is present.
     */
    private boolean ensureUsagePermission() {
        boolean z = true;
        boolean z2 = false;
        if (!this.isPermissionDialogShown) {
            if (PlatformConfig.IS_LOLLIPOP_MR1) {
                if (!SystemUtils.hasUsageAccessV22(getApplicationContext())) {
                    z2 = true;
                }
            } else if (PlatformConfig.IS_LOLLIPOP && !SystemUtils.hasUsageAccessV21(getApplicationContext())) {
                z2 = true;
            }
            if (z2) {
                showUsagePermissionDialog();
                this.isPermissionDialogShown = true;
            } else {
                z = z2;
            }
        }
        return z;
    }

    /**
     * Wraps the loaded items in one titled group. allItems is a separate ArrayList of the same
     * items, so filtering can clear and refill the group without losing entries.
     */
    private void setupList() {
        this.clickThrottle = new ClickGuard();
        List data = this.lockerGroup.getItems();
        TitledLockerGroup group = new TitledLockerGroup(data, getResources().getString(R.string.activity_applock_group_apps));
        this.allItems = new ArrayList(group.getItems());
        List groupedData = new ArrayList();
        groupedData.add(group);
        this.adapter = new LockerListAdapter(groupedData, this);
        ExpandableAdapterWrapper wrapper = new ExpandableAdapterWrapper(this.adapter);
        this.recommendHeader = LayoutInflater.from(this).inflate(R.layout.applock_recommend_header, null, false);
        View intruderLayout = this.recommendHeader.findViewById(R.id.applock_intruder_entrance_layout);
        this.intruderEntrance = new IntruderEntranceHolder(intruderLayout);
        // The premium style is used for A/B users "a" or "b" on installs that are not new since
        // 170, or whenever the stored int for that key is anything other than its default of -1.
        boolean showPremiumStyle = (ABTest.getInstance().isTestUser("a") || ABTest.getInstance().isTestUser("b"))
                && !SystemUtils.isNewInstallSince170()
                || AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1) != -1;
        this.intruderEntrance.applyPremiumStyle(showPremiumStyle);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header fills the list's width and
        // wraps its height.
        this.recommendHeader.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        this.listView.addHeaderView(this.recommendHeader);
        StatisticsReporter.reportOperation("lock_ban_show");
        this.listView.setGroupIndicator(null);
        this.listView.setFloatingGroupEnabled(true);
        this.listView.setAdapter(wrapper);
        // Every group is expanded, and the group-click handler returns true to consume the click
        // so that groups cannot be collapsed.
        for (int i = 0; i < groupedData.size(); i++) {
            this.listView.expandGroup(i);
            this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }
    }

    /**
     * Shows and spins the wheel until isDataLoaded is set, then stops it and hides it with
     * INVISIBLE.
     */
    private void updateLoadingIndicator() {
        if (this.isDataLoaded) {
            if (this.progressWheel.isSpinning()) {
                this.progressWheel.stopSpinning();
            }
            this.progressWheel.setVisibility(View.INVISIBLE);
            return;
        }
        this.progressWheel.setVisibility(View.VISIBLE);
        this.progressWheel.startSpinning();
    }

    /**
     * The menu is created on first use and reused afterwards, with this activity as its item
     * listener.
     */
    private void ensureMenuPopup() {
        if (this.menuPopup == null) {
            this.menuPopup = new MainMenuDialog(this);
            this.menuPopup.setOnItemClickListener(this);
        }
    }

    /**
     * Does nothing while finishing, so no popup is attached to a window that is going away.
     */
    private void toggleMenuPopup() {
        if (!isFinishing()) {
            ensureMenuPopup();
            if (this.menuPopup.isShowing()) {
                this.menuPopup.dismiss();
            } else {
                this.menuPopup.showMenu();
            }
        }
    }

    /**
     * Request code 0; onActivityResult reacts only to the result code.
     */
    private void startPasswordSetup() {
        Intent intent = InitializationPasswordActivity.createIntent(this);
        startActivityForResult(intent, 0);
    }

    // Message 0 polls for usage access every 500 ms; message 1 ends the polling.
    private Handler usageHandler = new Handler() {
        // Each poll first removes any queued poll so only one is pending at a time. It reschedules
        // itself only when access is still missing, so a grant ends the loop on its own. Message 1
        // cancels both kinds.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Logger.debug("jordanlee", "MSG_WHAT_CHECK_USAGE");
                AppLockActivity.this.usageHandler.removeMessages(0);
                if (!AppLockActivity.this.checkUsageGrantedAndUnlock()) {
                    AppLockActivity.this.usageHandler.sendEmptyMessageDelayed(0, 500);
                }
            } else if (msg.what == 1) {
                Logger.debug("jordanlee", "MSG_WHAT_CHECK_USAGE_TIMEOUT");
                AppLockActivity.this.usageHandler.removeMessages(0);
                AppLockActivity.this.usageHandler.removeMessages(1);
            }
        }
    };

    /**
     * Returns false without checking anything unless the user confirmed the permission dialog. On
     * a grant it starts this screen again from the application context with the password flag true
     * and the show-locker flag false, and reports a lock success.
     */
    private boolean checkUsageGrantedAndUnlock() {
        boolean usageGranted = false;
        if (this.waitingForUsagePermission) {
            if (PlatformConfig.IS_LOLLIPOP_MR1) {
                usageGranted = SystemUtils.hasUsageAccessV22(getApplicationContext());
            } else if (PlatformConfig.IS_LOLLIPOP) {
                usageGranted = SystemUtils.hasUsageAccessV21(getApplicationContext());
            }
            if (usageGranted) {
                SecurityApplication.getAppContext().startActivity(createIntent(SecurityApplication.getAppContext(), false, true));
                reportLockSuccess();
            }
        }
        return usageGranted;
    }

    /**
     * Clears the new-feature marker for this entrance and tells other listeners on the bus that it
     * was seen.
     */
    private void markEntranceSeen() {
        AppComponents.getInstance().getConfigManager().putBoolean("key_app_locker_function_entrance_new", false);
        SecurityApplication.postEvent(new EntranceSeenEvent());
    }

    /**
     * Separate subscriber so intruder updates can be registered and removed on their own. Each
     * registration handles one AppLockerEvent: it sets the entry's total and unseen photo counts,
     * reports a reminder when any are unseen, and then unregisters itself.
     */
    private final Object lockEventListener = new Object() {
        public void onEventMainThread(AppLockerEvent event) {
            PhotoLockManager photoManager = PhotoLockManager.getInstance(AppLockActivity.this.getApplicationContext());
            List<?> unseenItems = photoManager.getUnlockedItems();
            List<?> allItems = photoManager.getAllItems();
            int unseenCount = unseenItems.size();
            AppLockActivity.this.intruderEntrance.updateCounts(allItems.size(), unseenCount);
            if (unseenCount > 0) {
                AppLockActivity.this.reportIntruderReminder();
            }
            SecurityApplication.getEventBus().unregister(this);
        }
    };

    /**
     * Registers the listener only when it is not registered already, then asks the photo manager
     * to refresh in the background. Nothing happens before setupList has created the intruder
     * entry.
     */
    private void subscribeIntruderEvents() {
        if (this.intruderEntrance != null) {
            if (!SecurityApplication.getEventBus().isRegistered(this.lockEventListener)) {
                SecurityApplication.getEventBus().register(this.lockEventListener);
            }
            PhotoLockManager.getInstance(getApplicationContext()).refreshLockedAsync();
        }
    }

    private void reportIntruderReminder() {
        Statistics101Bean statistics = Statistics101Bean.create();
        statistics.operateId = "lock_inv_rem";
        statistics.tab = "2";
        StatisticsReporter.report(statistics);
    }

    /**
     * Unregisters the icon loader, the bus subscription and the system-dialog receiver. The
     * intruder listener is removed only if it is still registered, since it may already have
     * unregistered itself.
     */
    @Override
    public void onDestroy() {
        AppIconLoader.getInstance().unregister(this);
        SecurityApplication.getEventBus().unregister(this);
        super.onDestroy();
        if (this.screenLockController != null) {
            this.screenLockController.unregister();
        }
        if (SecurityApplication.getEventBus().isRegistered(this.lockEventListener)) {
            SecurityApplication.getEventBus().unregister(this.lockEventListener);
        }
    }

    /**
     * For each changed package name, marks the first item with the same package as enabled, then
     * redraws the list. Names with no matching item are ignored.
     */
    public void onEventMainThread(LockedItemsChangedEvent event) {
        ArrayList list = event.getPackageNames();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < this.lockerGroup.getItems().size(); j++) {
                if (((LockerItem) this.lockerGroup.getItems().get(j)).packageName.equals(list.get(i))) {
                    ((LockerItem) this.lockerGroup.getItems().get(j)).enabled = true;
                    break;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Lock and intruder refresh events both re-run subscribeIntruderEvents to get fresh counts.
     */
    public void onEventMainThread(RefreshLockEvent event) {
        subscribeIntruderEvents();
    }

    public void onEventMainThread(RefreshIntruderEvent event) {
        subscribeIntruderEvents();
    }

    /**
     * On return, it stops any usage polling and reports success if access was granted. It then
     * works out whether access is present now: always true before API 21, otherwise the
     * version-specific check. With both a password and access, a pending request goes to the
     * recommend dialog if it is showing, or else to the adapter.
     */
    @Override
    protected void onResume() {
        boolean hasPermission = true;
        super.onResume();
        if (!this.isDataLoaded) {
            updateLoadingIndicator();
        }
        if (this.waitingForUsagePermission) {
            this.waitingForUsagePermission = false;
            this.usageHandler.removeMessages(0);
            this.usageHandler.removeMessages(1);
            if (PlatformConfig.IS_LOLLIPOP_MR1) {
                if (SystemUtils.hasUsageAccessV22(getApplicationContext())) {
                    reportLockSuccess();
                }
            } else if (PlatformConfig.IS_LOLLIPOP && SystemUtils.hasUsageAccessV21(getApplicationContext())) {
                reportLockSuccess();
            }
        }
        if (!PlatformConfig.IS_LOLLIPOP) {
            hasPermission = true;
        } else if (PlatformConfig.IS_LOLLIPOP_MR1) {
            hasPermission = SystemUtils.hasUsageAccessV22(getApplicationContext());
        } else {
            hasPermission = PlatformConfig.IS_LOLLIPOP && SystemUtils.hasUsageAccessV21(getApplicationContext());
        }
        if (this.hasPassword && hasPermission) {
            if (this.unlockDialog != null && this.unlockDialog.isShowing()) {
                if (this.pendingDismiss) {
                    this.unlockDialog.confirmAll();
                } else if (this.pendingItem != null) {
                    this.pendingItem.enabled = true;
                    this.unlockDialog.refreshList();
                }
            } else if (this.adapter != null) {
                if (this.pendingShowAll) {
                    this.adapter.lockAll();
                } else if (this.pendingItem != null) {
                    this.adapter.lockItem(this.pendingItem);
                }
            }
        }
        // Normally clears the pending request after this pass. After a password setup, skipReset
        // is false for exactly one pass, then reset to true so the next resume clears it.
        if (this.skipReset) {
            this.pendingItem = null;
            this.pendingDismiss = false;
            this.pendingShowAll = false;
        }
        this.skipReset = true;
        if (this.passwordJustSet && hasPermission) {
            this.passwordJustSet = false;
        }
    }

    /**
     * Holds the intruder-photo entry in the list header. Its count labels stay hidden until
     * updateCounts has something to show, and the whole entry is hidden on devices without a front
     * camera.
     */
    class IntruderEntranceHolder extends BaseViewHolder {
        private TextView newCountView;
        private TextView allCountView;

        public IntruderEntranceHolder(View v) {
            setRootView(v);
            this.newCountView = (TextView) findView(R.id.applock_intruder_entrance_new_count_view);
            this.newCountView.setVisibility(View.GONE);
            this.allCountView = (TextView) findView(R.id.applock_intruder_entrance_all_count_view);
            this.allCountView.setVisibility(View.GONE);
            ((ImageView) findView(R.id.applock_intruder_entrance_arrow_view)).setColorFilter(0xdaffffff, PorterDuff.Mode.SRC_ATOP);
            getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick repeated taps are ignored. When intruder features are enabled the tap
                    // opens the intruder screen; otherwise it opens the premium screen with a
                    // guide index.
                    if (!AppLockActivity.this.clickThrottle.isQuickClick(IntruderEntranceHolder.this.getRootView())) {
                        IntruderEntranceHolder.this.reportEntranceClick();
                        Intent intent;
                        if (AppLockActivity.this.intruderEnabled) {
                            intent = new Intent(AppLockActivity.this, IntruderMainActivity.class);
                        } else {
                            intent = new Intent(AppLockActivity.this, PremiumActivity.class);
                            intent.putExtra("guide_index", 4);
                        }
                        AppLockActivity.this.startActivity(intent);
                    }
                }
            });
            if (!FeatureSwitch.hasFrontCamera()) {
                setVisibility(View.GONE);
            }
        }

        /**
         * The reported tab is "1" when the new-intruder count is visible and "0" otherwise.
         */
        private void reportEntranceClick() {
            Statistics101Bean statistics = Statistics101Bean.create();
            statistics.operateId = "lock_inv_cli";
            String tab = "0";
            if (this.newCountView.getVisibility() == View.VISIBLE) {
                tab = "1";
            }
            statistics.tab = tab;
            StatisticsReporter.report(statistics);
        }

        /**
         * The unseen count wins over the total: with allCount 5 and newCount 2, only the new view
         * shows, with 2. With allCount 5 and newCount 0, only the total view shows 5, and with
         * both zero both views hide.
         */
        void updateCounts(int allCount, int newCount) {
            if (newCount > 0) {
                this.allCountView.setVisibility(View.GONE);
                this.newCountView.setVisibility(View.VISIBLE);
                this.newCountView.setText(Html.fromHtml(AppLockActivity.this.getResources().getString(R.string.app_lock_new_intruders, new Object[]{String.valueOf(newCount)})));
            } else if (allCount > 0) {
                this.newCountView.setVisibility(View.GONE);
                this.allCountView.setVisibility(View.VISIBLE);
                this.allCountView.setText(AppLockActivity.this.getResources().getString(R.string.app_lock_all_intruders, new Object[]{String.valueOf(allCount)}));
            } else {
                this.newCountView.setVisibility(View.GONE);
                this.allCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Swaps the icon, shows or hides the premium badge, and recolors the title and both count
         * labels to match.
         */
        public void applyPremiumStyle(boolean isPremium) {
            TextView titleTextView = (TextView) findView(R.id.applock_intruder_entrance_title);
            ImageView headerIcon = (ImageView) findView(R.id.applock_intruder_entrance_icon);
            ImageView statusIcon = (ImageView) findView(R.id.applock_intruder_entrance_premium);
            if (isPremium) {
                headerIcon.setImageResource(R.drawable.menu_intruder);
                statusIcon.setVisibility(View.VISIBLE);
                titleTextView.setTextColor(AppLockActivity.this.getResources().getColor(R.color.intruder_title_premium));
                this.newCountView.setTextColor(AppLockActivity.this.getResources().getColor(R.color.intruder_title_premium));
                this.allCountView.setTextColor(AppLockActivity.this.getResources().getColor(R.color.intruder_title_premium));
                return;
            }
            headerIcon.setImageResource(R.drawable.home_icon_intruder_normal);
            statusIcon.setVisibility(View.GONE);
            titleTextView.setTextColor(AppLockActivity.this.getResources().getColor(R.color.intruder_title_normal));
            this.newCountView.setTextColor(AppLockActivity.this.getResources().getColor(R.color.intruder_title_normal));
            this.allCountView.setTextColor(AppLockActivity.this.getResources().getColor(R.color.intruder_title_normal));
        }
    }

    /**
     * Builds an intent carrying the show-locker and has-password extras that onCreate reads.
     */
    public static Intent createIntent(Context context, boolean showLockerFirst, boolean hasPassword) {
        Intent intent = new Intent();
        intent.setClass(context, AppLockActivity.class);
        intent.putExtra("intent_extra_show_locker", showLockerFirst);
        intent.putExtra("intent_extra_has_password", hasPassword);
        // A non-Activity context has no task to launch into, so the intent gets
        // Without FLAG_ACTIVITY_NEW_TASK, startActivity from the application context, as in
        // checkUsageGrantedAndUnlock, would throw.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
