/*
 * Drives the home screen of a security app. It shows the current security status, starts a
 * combined scan through the panel view, and plays a result animation for each category before
 * opening the result screen. Scan data arrives as ScanEvent objects from the application event
 * bus, with types 0–4 for virus, privacy, junk, memory and completion. Animation stages arrive
 * from PanelView through PanelListener, and each category's icon flips to its number only once
 * both its data flag and its stage flag are set, so the two sources may arrive in either order.
 * The done and ready flags are cleared only in resetHome, which runs when ScanResultActivity
 * (request code 10) returns or when the user backs out. Billing, drawer, app lock, Wi-Fi risk and
 * statistics hooks are attached to the same lifecycle methods.
 */
package com.elrevex.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.activity.AppLockActivity;
import com.elrevex.security.function.applock.activity.AppLockPreActivity;
import com.elrevex.security.function.virusmonitor.view.NotificationClearReceiver;
import com.elrevex.security.privacy.PrivacyGuardActivity;
import com.elrevex.security.scan.ScanResultActivity;
import com.elrevex.security.scan.result.bean.VirusBean;
import com.elrevex.security.view.PanelView;
import com.elrevex.security.view.WanderingVirusView;
import com.elrevex.security.wifi.WifiScanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.MainDrawerController;
import unnamed.HomeDrawerController;
import unnamed.AppBillingManager;
import unnamed.IabResult;
import unnamed.Inventory;
import unnamed.Purchase;
import unnamed.PremiumDialog;
import unnamed.ConfirmDialog;
import unnamed.AppComponents;
import unnamed.AppLockManager;
import unnamed.AdManager;
import unnamed.AppReadyEvent;
import unnamed.AppLockCallback;
import unnamed.AppLockCache;
import unnamed.RateDialog;
import unnamed.UpdateDialogPresenter;
import unnamed.TipPresenter;
import unnamed.ConfigManager;
import unnamed.ConsentHelper;
import unnamed.AppConfig;
import unnamed.ScanMaster;
import unnamed.ScanEvent;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.SystemUtils;
import unnamed.NetworkUtil;
import unnamed.ViewFinder;
import unnamed.WifiMonitor;
import unnamed.PortalDetector;

public class MainActivity extends PrivacyGuardActivity
        implements PanelView.PanelListener {

    private static final String TAG = "MainActivity";

    // ─── Animations ────────────────────────────────────────────
    // Second half of a result flip (90° → 0°)
    private ObjectAnimator flipBackAnimator;

    // ─── Scan result data ──────────────────────────────────────
    private int virusCount;
    private int privacyCount;
    /**
     * Byte count from the junk event; the junk result shows it added to memorySize.
     */
    private long junkSize;
    private long memorySize;
    /**
     * Data flags, set in onEventMainThread when the matching ScanEvent type arrives and cleared
     * only by resetHome.
     */
    private boolean virusDone;
    private boolean privacyDone;
    private boolean junkDone;
    private boolean memoryDone;
    /**
     * Set by the completion event (type 4); the junk flip waits for it as well as for junk and
     * memory.
     */
    private boolean scanDone;
    // Set when the panel has finished the matching stage animation
    private boolean virusAnimReady;
    private boolean privacyAnimReady;
    private boolean junkAnimReady;
    /**
     * True from shouldRepeat until resetHome; it gates startScan, the back button, the home
     * button, the menu key and the virus and junk checks.
     */
    private boolean isScanning;
    /**
     * Makes showScanResult open the result screen once per scan; onResume clears it again when the
     * opening was held back.
     */
    private boolean resultShown;

    // ─── Views ─────────────────────────────────────────────────
    private PanelView scanPanel;
    private ImageView wifiRiskIcon;
    private WanderingVirusView wanderingVirusView;
    private View.OnTouchListener titleTouchListener;
    /**
     * Set in shouldRepeat; the back and duration reports subtract it from the current time to get
     * elapsed milliseconds.
     */
    private long scanStartTime;
    private UpdateDialogPresenter updateDialogPresenter;
    /**
     * Last security level read by refreshStatusColor.
     */
    private int statusLevel;
    /**
     * Non-null only while the rating dialog exists; its dismiss listener sets it back to null, and
     * refresh and onResume check it before use.
     */
    private RateDialog resolvedDialog;

    // ─── Billing ───────────────────────────────────────────────
    private AppBillingManager billingClient;
    private PremiumDialog premiumDialog;

    // ─── Helpers ───────────────────────────────────────────────
    private MainDrawerController drawerHelper;
    private HomeDrawerController featureHelper;
    private TipPresenter viewHelper;

    private TextView brandText;
    private TextView statusText;
    private TextView infoText;
    private View appLockView;
    private View wifiSecurityView;
    private LinearLayout scanButtons;
    private LinearLayout scanResultLayout;
    private TextView poweredByText;
    private ImageView virusIcon;
    private Drawable virusIconDrawable;
    private ImageView privacyIcon;
    private ImageView junkIcon;
    private TextView virusCountText;
    private TextView virusLabelText;
    private TextView privacyCountText;
    private TextView junkSizeText;
    private TextView junkUnitText;
    private LinearLayout junkResultLayout;

    // Pulse animations for the scan icons
    private ObjectAnimator virusPulseAnimator;
    private ObjectAnimator privacyPulseAnimator;
    private ObjectAnimator junkPulseAnimator;
    // First half of a result flip (0° → 90°)
    private ObjectAnimator flipAnimator;

    // False when the scan was started from code instead of a panel tap
    private boolean startedByPanel = true;
    // Set when the user left the app while a scan was running
    private boolean leftDuringScan = false;
    /**
     * Cached panel duration in the units getDuration returns; -1 means not yet computed, and
     * shouldRepeat resets it so each scan gets a fresh estimate.
     */
    private int predictedScanTime = -1;
    /**
     * Remembers that the premium tag belongs on the idle screen, because scanning hides it and
     * resetHome and onResume show it again.
     */
    private boolean showsPremiumTag = false;

    // ─── Statistics ────────────────────────────────────────────

    private void reportScanBack() {
        // Elapsed milliseconds between the scan start and the user backing out, sent in the tab
        // field.
        long duration = System.currentTimeMillis() - scanStartTime;
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_back_cli";
        bean.tab = String.valueOf(duration);
        StatisticsReporter.reportWithFlag(bean, true);
    }

    private void reportWifiHint() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_hint";
        StatisticsReporter.reportWithFlag(bean, true);
    }

    /**
     * Shows the rating dialog after the user resolved privacy (13) or virus (12) issues.
     */
    private void showResolvedDialog(int resultCode, Intent data) {
        // Only result codes 12 and 13 produce a dialog, and only when RateDialog allows one. For
        // 13 the resolved privacy count fills the text. For 12 the resolved virus count picks
        // singular or plural (2 → plural string), and the No button is hidden.
        if (RateDialog.canShowRate() && (resultCode == 13 || resultCode == 12)) {
            resolvedDialog = new RateDialog(this);
            String description;
            if (resultCode == 13) {
                int resolved = data.getIntExtra("resolved-privacy", 0);
                description = String.format(getResources().getString(R.string.googleplay_dialog_desc_title),
                        Integer.valueOf(resolved));
            } else {
                int resolved = data.getIntExtra("resolved-virus", 0);
                resolvedDialog.hideNoButton();
                description = String.format(resolved > 1
                        ? getResources().getString(R.string.googleplay_dialog_desc_title_viruses)
                        : getResources().getString(R.string.googleplay_dialog_desc_title_virus),
                        Integer.valueOf(resolved));
            }
            resolvedDialog.setDescTitle(description);
            // Clearing the field on dismiss keeps refresh and onResume from calling into a closed
            // dialog.
            resolvedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resolvedDialog = null;
                }
            });
            resolvedDialog.show();
        }
    }

    private void setupHomeButton(int iconRes, String title) {
        // Used for both modes: idle with the menu icon and app name, and scanning with the back
        // icon and an empty title, which hides the title view.
        ImageButton button = (ImageButton) ViewFinder.find(this, R.id.ib_home);
        button.setImageResource(iconRes);
        TextView titleView = (TextView) ViewFinder.find(this, R.id.tv_home_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // During a scan the button acts as back, which resets the home screen; when idle
                // it opens the drawer at once and tags the source as 1.
                if (isScanning) {
                    onBackPressed();
                } else if (drawerHelper != null) {
                    drawerHelper.openDrawerDelayed(0);
                    drawerHelper.setSource("1");
                }
            }
        });
    }

    private void reportScanEnter(boolean byPanel) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "home_che_enter";
        // Entrance 1 means the panel started the scan on its own. Entrance 2 means startScan was
        // called from code, such as a tap on the status texts, a notification or a rescan request.
        bean.entrance = byPanel ? "1" : "2";
        bean.tab = getStatusCode();
        StatisticsReporter.reportWithFlag(bean, true);
    }

    private void reportWifiClick(boolean hasRisk) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "wifi_cli";
        // Entrance 1 when the risk icon was visible at the moment of the click, 2 otherwise.
        bean.entrance = hasRisk ? "1" : "2";
        StatisticsReporter.reportWithFlag(bean, true);
    }

    private ImageView findScanIcon(int id) {
        ImageView icon = (ImageView) ViewFinder.find(this, id);
        // The color int -1 is 0xFFFFFFFF, so the icon is tinted opaque white and drawn at 60%
        // alpha; the pulse animators later drive the same alpha between 1 and 0.
        icon.setColorFilter(-1);
        icon.setAlpha(0.6F);
        return icon;
    }

    private void setPremiumTagVisibility(int visibility) {
        ((ImageView) ViewFinder.find(this, R.id.iv_home_tag)).setVisibility(visibility);
    }

    private void showJunkSize(long size) {
        // Each unit step divides by 1024 and truncates. For example, 5,000,000 bytes becomes 4882
        // KB and then 4 MB, shown as "4" and "MB". Sizes under 1024 stay in bytes, 0 shows "0"
        // with an empty unit, and anything of 1024 GB or more stays in GB.
        if (size < 1024) {
            junkSizeText.setText("" + size);
            if (size > 0) {
                junkUnitText.setText("B");
            } else {
                junkUnitText.setText("");
            }
        } else {
            long kilobytes = size / 1024;
            if (kilobytes < 1024) {
                junkSizeText.setText("" + kilobytes);
                junkUnitText.setText("KB");
            } else {
                long megabytes = kilobytes / 1024;
                if (megabytes < 1024) {
                    junkSizeText.setText("" + megabytes);
                    junkUnitText.setText("MB");
                } else {
                    long gigabytes = megabytes / 1024;
                    junkSizeText.setText("" + gigabytes);
                    junkUnitText.setText("GB");
                }
            }
        }
    }

    private void initPremiumTag() {
        ImageView tag = (ImageView) ViewFinder.find(this, R.id.iv_home_tag);
        // The tag shows when the stored subscription flag is 1, or for a non-premium user in test
        // group a or b. Neither branch hides it.
        if (AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1) == 1) {
            showsPremiumTag = true;
            tag.setVisibility(View.VISIBLE);
        }
        ABTest instance = ABTest.getInstance();
        if (!SystemUtils.isPremium() && (instance.isTestUser("a") || instance.isTestUser("b"))) {
            showsPremiumTag = true;
            tag.setVisibility(View.VISIBLE);
        }
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the premium screen with guide_index 1.
                Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
                intent.putExtra("guide_index", 1);
                startActivity(intent);
            }
        });
    }

    private void reportAppLockClick(int type) {
        // The type is 1 when a lock password already exists and 2 when the setup screen was
        // opened.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "lock_app_cli";
        bean.entrance = String.valueOf(type);
        StatisticsReporter.reportWithFlag(bean, true);
    }

    private void handleIntent() {
        // Called once from onCreate. Both the scan-virus extra and the virus notification action
        // call startScan, which returns early while a scan is marked running or the panel is
        // missing.
        Intent intent = getIntent();
        if (intent != null) {
            boolean scanVirus = intent.getBooleanExtra("scan-virus", false);
            if (scanVirus) {
                startScan();
            }
            if (intent.getBooleanExtra("ongoing-notification", false)) {
                Statistics101Bean bean = new Statistics101Bean();
                bean.operateId = "notice_icon_cli";
                // Entrance 3 when the same notification also asked for a scan, 1 otherwise.
                bean.entrance = scanVirus ? "3" : "1";
                StatisticsReporter.report(bean);
            }
            String action = intent.getAction();
            // A virus notification reports vir_not_pop, with a key built from the parcelled
            // VirusBean when one is attached, and then starts a scan.
            if (!TextUtils.isEmpty(action) && "com.evrotia.security.action.notification.virus".equals(action)) {
                Statistics101Bean bean = new Statistics101Bean();
                bean.operateId = "vir_not_pop";
                bean.entrance = "1";
                VirusBean virus = (VirusBean) intent.getParcelableExtra("virus");
                if (virus != null) {
                    bean.remark = NotificationClearReceiver.buildVirusKey(virus);
                }
                StatisticsReporter.report(bean);
                startScan();
            }
        }
    }

    private void refreshStatusColor() {
        // Stores the level, applies its background and passes its color to the panel text; the
        // null check lets this run when no panel is set.
        statusLevel = AppConfig.getInstance().getSecurityLevel();
        int color = getLevelColor(statusLevel);
        setBackgroundForLevel(statusLevel);
        if (scanPanel != null) {
            scanPanel.setTextColor(color);
        }
    }

    private void refreshStatusText() {
        // Level 1 is suspicious, level 2 is danger, and any other level is safe. In both risk
        // levels the info line uses the danger strings only when a virus was found: a count of one
        // or less gives the singular text, and more gives the counted text. Example: level 2,
        // danger count 1, real-time protection off → count 2 → plural string with 2.
        switch (AppConfig.getInstance().getSecurityLevel()) {
            case 1:
                {
                    String status = getResources().getString(R.string.main_status_suspicious);
                    statusText.setText(status);
                    int suspiciousCount = AppConfig.getInstance().getSuspiciousCount();
                    String info = AppConfig.getInstance().isVirusFound()
                            ? suspiciousCount <= 1 ? getResources().getString(R.string.main_info_danger)
                            : getResources()
                            .getString(R.string.main_info_dangers, Integer.valueOf(suspiciousCount))
                            : getResources().getString(R.string.main_info_suspicious);
                    infoText.setText(info);
                    break;
                }
            case 2:
                {
                    String status = getResources().getString(R.string.main_status_danger);
                    statusText.setText(status);
                    int dangerCount = AppConfig.getInstance().getDangerCount();
                    // Disabled protection counts as one more risk
                    if (!AppComponents.getInstance().getSettings().isRealTimeProtectionEnabled()) {
                        dangerCount++;
                    }
                    String info = AppConfig.getInstance().isVirusFound()
                            ? dangerCount <= 1 ? getResources().getString(R.string.main_info_danger)
                            : getResources()
                            .getString(R.string.main_info_dangers, Integer.valueOf(dangerCount))
                            : getResources().getString(R.string.main_info_suspicious);
                    infoText.setText(info);
                    break;
                }
            default:
                {
                    String status = getResources().getString(R.string.main_status_safe);
                    statusText.setText(status);
                    String info = getResources().getString(R.string.main_info_safe);
                    infoText.setText(info);
                    break;
                }
        }
    }

    private void adjustPanelMargin() {
        // Copies the panel's current params, sets the top margin from the dimension and the bottom
        // margin to the params height plus that same top margin, then installs them as
        // RelativeLayout params and requests layout.
        int topMargin = getResources().getDimensionPixelSize(R.dimen.panel_top_margin);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(scanPanel.getLayoutParams());
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.height + topMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params);
        scanPanel.setLayoutParams(layoutParams);
        scanPanel.requestLayout();
    }

    /**
     * Flips the junk icon to the junk + memory size once all remaining results are in.
     */
    private void checkJunkFinished() {
        // Called for the junk, memory and completion events and for panel stage 3. All four flags
        // must be true, so only the last of these calls gets past the checks. It expects
        // junkPulseAnimator to exist, which checkPrivacyFinished creates.
        if (isScanning) {
            synchronized (this) {
                if (!junkAnimReady) {
                    return;
                }
                if (!junkDone) {
                    return;
                }
                if (!memoryDone) {
                    return;
                }
                if (!scanDone) {
                    return;
                }
            }
            // The scan time is reported once every result is in, just before the final flip.
            reportScanDuration();
            if (junkPulseAnimator.isStarted()) {
                junkPulseAnimator.cancel();
            }
            // Two-part flip. The icon turns 0°→90° until it is edge-on, it is swapped for the
            // result layout, and the layout turns 90°→0°, so the swap happens while nothing is
            // visible. Each half takes 200 ms.
            flipAnimator = ObjectAnimator.ofFloat(junkIcon, "rotationY", new float[]{0.0F, 90.0F});
            flipAnimator.setDuration(200L);
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator flipOut) {
                    // Resetting the rotation lets the icon appear upright when resetHome shows it
                    // again.
                    junkIcon.setRotationY(0.0F);
                    junkIcon.setVisibility(View.GONE);
                    junkResultLayout.setVisibility(View.VISIBLE);
                    // The figure shown is junk bytes plus memory bytes, formatted by showJunkSize.
                    showJunkSize(junkSize + memorySize);
                    flipBackAnimator = ObjectAnimator.ofFloat(junkResultLayout, "rotationY",
                            new float[]{90.0F, 0.0F});
                    flipBackAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            // The same sum is stored before the status color is refreshed.
                            AppConfig.getInstance().setJunkSize(junkSize + memorySize);
                            refreshStatusColor();
                            // The result screen opens a second later, without holding up the main
                            // thread.
                            junkResultLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showScanResult();
                                }
                            }, 1000L);
                        }
                    });
                    flipBackAnimator.setDuration(200L);
                    flipBackAnimator.start();
                }
            });
            flipAnimator.start();
        }
    }

    /**
     * Flips the privacy icon to the privacy count and starts the junk stage.
     */
    private void checkPrivacyFinished() {
        // Runs from the privacy event and from panel stage 2, and returns until both of its flags
        // are set. After the flip it starts the junk pulse and calls startFinish on the panel.
        synchronized (this) {
            if (!privacyAnimReady) {
                return;
            }
            if (!privacyDone) {
                return;
            }
        }
        if (privacyPulseAnimator.isStarted()) {
            privacyPulseAnimator.cancel();
        }
        flipAnimator = ObjectAnimator.ofFloat(privacyIcon, "rotationY", new float[]{0.0F, 90.0F});
        flipAnimator.setDuration(200L);
        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator flipOut) {
                privacyIcon.setRotationY(0.0F);
                privacyIcon.setVisibility(View.GONE);
                privacyCountText.setVisibility(View.VISIBLE);
                // The count text replaces the icon at the edge-on point and then turns back into
                // view.
                privacyCountText.setText(String.valueOf(privacyCount));
                flipBackAnimator = ObjectAnimator.ofFloat(privacyCountText, "rotationY", new float[]{90.0F, 0.0F});
                flipBackAnimator.setDuration(200L);
                flipBackAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // When the flip back ends, the info line announces the junk stage.
                        infoText.setText(getResources()
                                .getString(R.string.scanning_text,
                                getResources().getString(R.string.scan_junk)));
                        refreshStatusColor();
                    }
                });
                flipBackAnimator.start();
            }
        });
        flipAnimator.start();
        // The junk pulse is created once and reused by later scans; cancelAnimations stops it but
        // keeps the object.
        if (junkPulseAnimator == null) {
            junkPulseAnimator = ObjectAnimator.ofFloat(junkIcon, "alpha", new float[]{1.0F, 0.0F, 1.0F});
            junkPulseAnimator.setDuration(1000L);
            junkPulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        junkPulseAnimator.start();
        if (scanPanel != null) {
            scanPanel.startFinish();
        }
    }

    /**
     * Flips the virus icon to the virus count and starts the privacy stage.
     */
    private void checkVirusFinished() {
        // Entered from the virus event and from panel stage 1, and the later of the two passes
        // both checks. Example: the event arrives first while virusAnimReady is false and returns;
        // stage 1 then sets the flag and calls again, which runs the flip.
        if (isScanning) {
            synchronized (this) {
                if (!virusAnimReady) {
                    return;
                }
                if (!virusDone) {
                    return;
                }
            }
            // Stops the infinite alpha pulse before the icon is flipped away.
            if (virusPulseAnimator != null) {
                virusPulseAnimator.cancel();
            }
            flipAnimator = ObjectAnimator.ofFloat(virusIcon, "rotationY", new float[]{0.0F, 90.0F});
            flipAnimator.setDuration(200L);
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator flipOut) {
                    virusIcon.setRotationY(0.0F);
                    virusIcon.setVisibility(View.GONE);
                    virusCountText.setVisibility(View.VISIBLE);
                    boolean protectionEnabled = AppComponents.getInstance().getSettings().isRealTimeProtectionEnabled();
                    // With real-time protection off, one extra risk is added to the number shown.
                    // Zero viruses shows 1 with the risk label, and 2 viruses shows 3 with the
                    // virus label. With protection on, the raw count is shown.
                    if (virusCount == 0 && !protectionEnabled) {
                        virusCountText.setText("1");
                        virusLabelText.setText(R.string.scan_risk);
                    } else {
                        int count = virusCount;
                        int shownCount = !protectionEnabled ? count + 1 : count;
                        virusCountText.setText(String.valueOf(shownCount));
                        virusLabelText.setText(R.string.scan_virus);
                    }
                    flipBackAnimator = ObjectAnimator.ofFloat(virusCountText, "rotationY",
                            new float[]{90.0F, 0.0F});
                    flipBackAnimator.setDuration(200L);
                    flipBackAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // When the flip back ends, the info line announces the privacy stage.
                            infoText.setText(getResources()
                                    .getString(R.string.scanning_text,
                                    getResources()
                                    .getString(R.string.scan_privacy)));
                            refreshStatusColor();
                        }
                    });
                    flipBackAnimator.start();
                }
            });
            flipAnimator.start();
            // The privacy pulse is created once and restarted for each scan, and the panel is told
            // to hold.
            if (privacyPulseAnimator == null) {
                privacyPulseAnimator = ObjectAnimator.ofFloat(privacyIcon, "alpha", new float[]{1.0F, 0.0F, 1.0F});
                privacyPulseAnimator.setDuration(1000L);
                privacyPulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            }
            privacyPulseAnimator.start();
            if (scanPanel != null) {
                scanPanel.startHold();
            }
        }
    }

    /**
     * Moves on to the privacy stage without flipping the virus icon.
     */
    private void skipVirusResult() {
        // Reached through stage 4, which also sets virusAnimReady. It stops the virus pulse and
        // goes straight to the privacy stage without flipping the virus icon.
        if (isScanning) {
            if (virusPulseAnimator != null) {
                virusPulseAnimator.cancel();
            }
            if (privacyPulseAnimator == null) {
                privacyPulseAnimator = ObjectAnimator.ofFloat(privacyIcon, "alpha", new float[]{1.0F, 0.0F, 1.0F});
                privacyPulseAnimator.setDuration(1000L);
                privacyPulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            }
            privacyPulseAnimator.start();
            if (scanPanel != null) {
                scanPanel.startHold();
            }
        }
    }

    private synchronized void showScanResult() {
        // Synchronized and guarded by resultShown so the result screen opens at most once per
        // scan. The flag is set even when the opening is held back; onResume then clears it and
        // calls this method again.
        if (!resultShown) {
            resultShown = true;
            // Postponed until the user comes back to the app
            if (!leftDuringScan) {
                // Animations and the wandering virus are stopped before ScanResultActivity starts
                // with request code 10, the code onActivityResult checks.
                cancelAnimations();
                RelativeLayout content = (RelativeLayout) findViewById(R.id.rl_content);
                wanderingVirusView.stopAndRemove(content);
                startActivityForResult(new Intent(this, ScanResultActivity.class), 10);
            }
        }
    }

    // ─── Billing ─────────────────────────────────────────────────

    private void queryPurchases() {
        // Billing is set up once per activity, since billingClient stays set until onDestroy
        // disposes of it. The stored flag is read before setup, so the callback compares against
        // the value from before this query.
        final ConfigManager config = AppComponents.getInstance().getConfigManager();
        final int outOfDate = config.getInt("key_gp_out_of_data", -1);
        if (billingClient == null) {
            billingClient = AppBillingManager.getInstance();
            billingClient.setup(this, new AppBillingManager.InventoryCallback() {
                @Override
                public void onInventoryReady(Inventory inventory) {
                    if (inventory != null) {
                        // Only the first purchase is examined. With no purchases, the premium
                        // dialog is offered if the flag was set (not -1), and the flag is then
                        // cleared to -1. A purchase that auto-renews or whose state is 0 sets the
                        // flag to 1. Any other state offers the dialog and clears the flag.
                        List purchases = inventory.getAllPurchases();
                        if (purchases.size() == 0) {
                            if (outOfDate == -1) {
                                String secondDay = config.getString("key_gp_dialog_second_day", "");
                                Date date = new Date();
                                String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
                                if (!"".equals(secondDay) && !today.equals(secondDay)) {}
                            } else {
                                showPremiumDialog();
                            }
                            config.putInt("key_gp_out_of_data", -1);
                        } else {
                            Purchase purchase = (Purchase) purchases.get(0);
                            if (purchase.isAutoRenewing()) {
                                config.putInt("key_gp_out_of_data", 1);
                                // When the flag was still -1, the dialog-state key is also reset
                                // to -1.
                                if (outOfDate == -1) {
                                    config.putInt("key_gp_dialog_out_of_data", -1);
                                }
                            } else if (purchase.getPurchaseState() == 0) {
                                config.putInt("key_gp_out_of_data", 1);
                            } else {
                                showPremiumDialog();
                                config.putInt("key_gp_out_of_data", -1);
                            }
                        }
                        // The drawer is also created after the inventory answer; initDrawer does
                        // nothing if onCreate already made it.
                        initDrawer();
                    }
                }
            });
        }
    }

    private void showPremiumDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (premiumDialog == null) {
            premiumDialog = new PremiumDialog(this, 0);
            premiumDialog.setButtonListener(new ConfirmDialog.ButtonListener() {
                @Override
                public void onConfirm() {
                    SystemUtils.reportEvent("notice_aut_click", "2");
                    try {
                        // Launches the purchase of a fixed annual SKU. A response of 0 counts as
                        // success: it resets the prompt state and records the SKU and token with
                        // the billing manager. Exceptions from the launch are only printed.
                        billingClient.launchPurchase(MainActivity.this, "annual_premium_2399", new AppBillingManager.PurchaseCallback() {
                            @Override
                            public void onPurchaseFinished(IabResult result, Purchase purchase) {
                                if (result.getResponse() == 0) {
                                    SystemUtils.resetGpPromptState();
                                    billingClient.recordDeduction(purchase.getSku(), purchase.getToken());
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {}

                @Override
                public void onBack() {}
            });
        }
        premiumDialog.show();
    }

    private void initDrawer() {
        // Returns early on later calls, so the drawer controller is created and set up once.
        if (drawerHelper == null) {
            drawerHelper = new MainDrawerController(this);
            drawerHelper.setup();
        }
    }

    private void cancelAnimations() {
        // Cancels only the animators that exist and are running. flipAnimator and flipBackAnimator
        // hold only the most recently started flip.
        if (virusPulseAnimator != null && virusPulseAnimator.isStarted()) {
            virusPulseAnimator.cancel();
        }
        if (privacyPulseAnimator != null && privacyPulseAnimator.isStarted()) {
            privacyPulseAnimator.cancel();
        }
        if (junkPulseAnimator != null && junkPulseAnimator.isStarted()) {
            junkPulseAnimator.cancel();
        }
        if (flipAnimator != null && flipAnimator.isStarted()) {
            flipAnimator.cancel();
        }
        if (flipBackAnimator != null && flipBackAnimator.isStarted()) {
            flipBackAnimator.cancel();
        }
    }

    /**
     * Returns the home screen to its idle state after a scan.
     */
    private void resetHome() {
        // Called when the result screen returns and when the user backs out of a scan. It stops
        // the scan engine first, then clears every scan flag so the next data and stage callbacks
        // start clean, and then restores the idle views.
        ScanMaster.getInstance().setStopped(true);
        isScanning = false;
        resultShown = false;
        startedByPanel = true;
        leftDuringScan = false;
        // The drawer is locked and closed while idle; shouldRepeat unlocks it for the scan.
        drawerHelper.setLocked(true);
        drawerHelper.closeDrawerDelayed(0);
        setupHomeButton(R.drawable.home_icon_menu,
                getResources().getString(R.string.app_name));
        if (scanPanel != null) {
            scanPanel.reset();
        }
        cancelAnimations();
        virusDone = false;
        privacyDone = false;
        junkDone = false;
        memoryDone = false;
        scanDone = false;
        virusAnimReady = false;
        privacyAnimReady = false;
        junkAnimReady = false;
        brandText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        infoText.setOnTouchListener(titleTouchListener);
        // Each result view is hidden and its icon shown again, undoing the flips.
        virusCountText.setVisibility(View.GONE);
        virusIcon.setVisibility(View.VISIBLE);
        privacyCountText.setVisibility(View.GONE);
        privacyIcon.setVisibility(View.VISIBLE);
        junkResultLayout.setVisibility(View.GONE);
        junkIcon.setVisibility(View.VISIBLE);
        scanResultLayout.setVisibility(View.GONE);
        poweredByText.setVisibility(View.GONE);
        scanButtons.setVisibility(View.VISIBLE);
        // Restores the drawable captured in onCreate, because shouldRepeat swaps in a no-Wi-Fi
        // image when offline, and restores the label that the virus flip may have changed to the
        // risk text.
        virusIcon.setImageDrawable(virusIconDrawable);
        virusLabelText.setText(R.string.scan_virus);
        ImageView redPoint = (ImageView) ViewFinder.find(this, R.id.iv_red_point);
        // The red dot stays visible until app lock has been visited once.
        if (AppConfig.getInstance().isAppLockVisited()) {
            redPoint.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.VISIBLE);
        }
        if (showsPremiumTag) {
            setPremiumTagVisibility(View.VISIBLE);
        }
        refreshStatusColor();
        refreshStatusText();
        // Re-adds the wandering virus view that showScanResult removed, then reports the return
        // home.
        showWanderingVirus();
        reportHomeEnter();
    }

    private void showWanderingVirus() {
        // The view is created once with the application context and attached to the content layout
        // only when detached, so repeated calls add it once.
        if (wanderingVirusView == null) {
            wanderingVirusView = new WanderingVirusView(getApplicationContext());
        }
        if (!wanderingVirusView.isAttached()) {
            RelativeLayout content = (RelativeLayout) findViewById(R.id.rl_content);
            wanderingVirusView.attachTo(content);
        }
    }

    private void reportHomeEnter() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "home_enter";
        bean.entrance = "1";
        bean.tab = getStatusCode();
        StatisticsReporter.reportWithFlag(bean, true);
    }

    private String getStatusCode() {
        // Maps level 1 to "2", level 2 to "3" and any other level to "1".
        String code = "1";
        switch (AppConfig.getInstance().getSecurityLevel()) {
            case 1:
                code = "2";
                break;
            case 2:
                code = "3";
                break;
            default:
                break;
        }
        return code;
    }

    private void reportAppLockEnter() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "home_alock_cli";
        StatisticsReporter.reportWithFlag(bean, true);
    }

    private void reportScanDuration() {
        // Sends the scan mode as entrance, the number of scanned items as tab and the elapsed
        // milliseconds as remark.
        long duration = System.currentTimeMillis() - scanStartTime;
        ScanMaster scanMaster = ScanMaster.getInstance();
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_scan_take";
        bean.entrance = scanMaster.getScanMode();
        bean.tab = String.valueOf(scanMaster.getScannedCount());
        bean.remark = String.valueOf(duration);
        StatisticsReporter.reportWithFlag(bean, true);
    }

    // ─── Panel ───────────────────────────────────────────────────

    public void startScan() {
        // Marks the scan as started from code, so reportScanEnter later sends entrance 2, hides
        // the premium tag and starts the panel. The scan state itself is set up in shouldRepeat.
        if (!isScanning && scanPanel != null) {
            startedByPanel = false;
            setPremiumTagVisibility(View.INVISIBLE);
            scanPanel.startScanning();
        }
    }

    @Override
    public void onStageChanged(int stage) {
        // Stages 1–3 set the matching animation flag and run that stage's check, so a flip starts
        // once this flag and the data flag are both set. Stage 4 marks the virus stage ready and
        // skips to the privacy stage. Other values are ignored.
        switch (stage) {
            case 1:
                virusAnimReady = true;
                checkVirusFinished();
                break;
            case 2:
                privacyAnimReady = true;
                checkPrivacyFinished();
                break;
            case 3:
                junkAnimReady = true;
                checkJunkFinished();
                break;
            case 4:
                virusAnimReady = true;
                skipVirusResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(boolean startPulse) {
        // Switches the header to the virus scanning line and removes the press-dimming listener
        // from it, then shows the result row. The virus pulse is created once and started only
        // when the panel passes true.
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(getResources()
                .getString(R.string.scanning_text,
                getResources().getString(R.string.scan_virus)));
        infoText.setOnTouchListener(null);
        scanResultLayout.setVisibility(View.VISIBLE);
        poweredByText.setVisibility(View.VISIBLE);
        if (virusPulseAnimator == null) {
            virusPulseAnimator = ObjectAnimator.ofFloat(virusIcon, "alpha", new float[]{1.0F, 0.0F, 1.0F});
            virusPulseAnimator.setDuration(1000L);
            virusPulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        if (startPulse) {
            virusPulseAnimator.start();
        }
    }

    @Override
    public int getDuration() {
        // Computed once per scan by multiplying the engine's estimate by 1000, so an estimate of 8
        // gives 8000. The value stays cached until shouldRepeat resets it to -1.
        if (predictedScanTime < 0) {
            predictedScanTime = ScanMaster.getInstance().estimateScanTime() * 1000;
            Log.d("Scan***", "Predict scan time=" + predictedScanTime);
        }
        return predictedScanTime;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean shouldRepeat() {
        // Switches the activity into scanning: it records the start time, clears the cached
        // duration, hides the idle header and buttons, unlocks the drawer and clears stored
        // results before starting all scans. It returns whether the network was available.
        isScanning = true;
        scanStartTime = System.currentTimeMillis();
        predictedScanTime = -1;
        setupHomeButton(R.drawable.actionbar_back, "");
        brandText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        scanButtons.setVisibility(View.GONE);
        drawerHelper.setLocked(false);
        setPremiumTagVisibility(View.INVISIBLE);
        AppConfig.getInstance().resetScanResult();
        ScanMaster scanMaster = ScanMaster.getInstance();
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(this);
        if (networkAvailable) {
            // With a network, the scans start with true and an ad loads unless the stored
            // subscription flag is set. Offline, they start with false, and the virus icon shows
            // the no-Wi-Fi image until resetHome restores it.
            scanMaster.startAllScans(true);
            if (AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1) == -1) {
                AdManager.getInstance().loadAd();
            }
        } else {
            scanMaster.startAllScans(false);
            virusIcon.setImageResource(R.drawable.ic_no_wifi);
        }
        // startedByPanel is set false by startScan and back to true by resetHome, so a scan the
        // panel starts on its own reports entrance 1.
        reportScanEnter(startedByPanel);
        return networkAvailable;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing the menu key while idle toggles the drawer (source 3) and counts as handled.
        // Every other event, including the menu key press and any key during a scan, goes to the
        // default dispatch.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && !isScanning
                && event.getAction() == KeyEvent.ACTION_UP && drawerHelper != null) {
            if (drawerHelper.isDrawerOpen()) {
                drawerHelper.closeDrawerDelayed(0);
            } else {
                drawerHelper.openDrawerDelayed(0);
                drawerHelper.setSource("3");
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void refresh() {
        // drawerHelper and featureHelper are both created in onCreate, so this expects onCreate to
        // have finished; the dialog and tip presenter are checked for null first.
        super.refresh();
        drawerHelper.refreshTexts();
        featureHelper.refreshTexts();
        refreshStatusText();
        if (resolvedDialog != null) {
            resolvedDialog.applyStrings();
        }
        if (viewHelper != null) {
            viewHelper.refreshTexts();
        }
    }

    // ─── Lifecycle ─────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the result screen. The home screen is reset first because startScan
        // returns early while isScanning is still true, so the rating dialog and any requested
        // rescan both start from the idle state.
        super.onActivityResult(requestCode, resultCode, data);
        // 10: ScanResultActivity
        if (requestCode == 10) {
            resetHome();
            showResolvedDialog(resultCode, data);
            if (data != null && data.getBooleanExtra("scan-virus", false)) {
                startScan();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // During a scan, back reports the elapsed time and returns to the idle screen instead of
        // leaving; otherwise a toast is shown and the default back runs.
        if (isScanning) {
            reportScanBack();
            resetHome();
        } else {
            Toast.makeText(this, R.string.protect_exit_app, Toast.LENGTH_LONG).show();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Configuration changes are forwarded to the drawer when one exists.
        if (drawerHelper != null) {
            drawerHelper.onConfigChanged(configuration);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every ViewFinder lookup. refreshStatusColor and
        // adjustPanelMargin need only the panel, but refreshStatusText writes to the status texts,
        // so it runs after they are found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isScanning = false;
        resultShown = false;
        setupHomeButton(R.drawable.home_icon_menu,
                getResources().getString(R.string.app_name));
        initDrawer();
        scanPanel = (PanelView) ViewFinder.find(this, R.id.pv_scan_button);
        scanPanel.setListener(this);
        refreshStatusColor();
        adjustPanelMargin();
        brandText = (TextView) ViewFinder.find(this, R.id.tv_home_brand);
        statusText = (TextView) ViewFinder.find(this, R.id.tv_home_status);
        infoText = (TextView) ViewFinder.find(this, R.id.tv_home_info);
        // Tapping either status text starts a scan from code.
        View.OnClickListener scanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        };
        statusText.setOnClickListener(scanClickListener);
        infoText.setOnClickListener(scanClickListener);
        refreshStatusText();
        // Dims the status texts while pressed
        titleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    statusText.setAlpha(0.5F);
                    infoText.setAlpha(0.5F);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    statusText.setAlpha(1.0F);
                    infoText.setAlpha(1.0F);
                }
                return false;
            }
        };
        // The same listener is removed from infoText by onResult during a scan and put back by
        // resetHome.
        statusText.setOnTouchListener(titleTouchListener);
        infoText.setOnTouchListener(titleTouchListener);
        appLockView = ViewFinder.find(this, R.id.rfl_app_lock);
        scanButtons = (LinearLayout) ViewFinder.find(this, R.id.ll_scan_buttons);
        scanResultLayout = (LinearLayout) ViewFinder.find(this, R.id.ll_scan_result);
        poweredByText = (TextView) ViewFinder.find(this, R.id.tv_powered_by);
        appLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) ViewFinder.find(MainActivity.this, R.id.iv_red_point)).setVisibility(View.GONE);
                AppConfig.getInstance().markAppLockVisited();
                try {
                    // App lock is switched on before the password check. With a password, the lock
                    // screen for this app launches (report type 1); without one, the setup screen
                    // opens (report type 2). Exceptions are printed, and the entry click is still
                    // reported.
                    if (!AppLockManager.getInstance().isEnabled()) {
                        AppLockManager.getInstance().setEnabled(true);
                    }
                    AppLockManager.getInstance().checkPasswordExists(new AppLockCallback() {
                        @Override
                        public void onResult(boolean hasPassword) {
                            // Clears a static flag on AppLockActivity before either screen opens.
                            AppLockActivity.showIntruderOnCreate = false;
                            if (hasPassword) {
                                AppLockCache.getInstance().launchLock(getPackageName());
                                reportAppLockClick(1);
                            } else {
                                startActivity(AppLockPreActivity.createIntent(MainActivity.this));
                                reportAppLockClick(2);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reportAppLockEnter();
            }
        });
        // Darkens the feature entries while pressed
        View.OnTouchListener pressTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor(0x2F000000);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundColor(0x0C000000);
                }
                return false;
            }
        };
        appLockView.setOnTouchListener(pressTouchListener);
        wifiSecurityView = ViewFinder.find(this, R.id.rfl_wifi_security);
        wifiSecurityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The risk icon is reported, hidden and dropped on the first click. Later clicks
                // report no risk, and the Wi-Fi monitor callback skips its update.
                if (wifiRiskIcon != null) {
                    reportWifiClick(wifiRiskIcon.getVisibility() == View.VISIBLE);
                    wifiRiskIcon.setVisibility(View.GONE);
                    wifiRiskIcon = null;
                } else {
                    reportWifiClick(false);
                }
                Intent intent = new Intent(getApplicationContext(), WifiScanActivity.class);
                startActivity(intent);
            }
        });
        wifiSecurityView.setOnTouchListener(pressTouchListener);
        wifiRiskIcon = (ImageView) ViewFinder.find(this, R.id.iv_wifi_risk);
        // A known risk shows the icon right away. While the monitor is still scanning, the icon is
        // hidden and a callback shows it for states 2 and 3 and hides it for any other state.
        if (WifiMonitor.getInstance().hasRisk()) {
            wifiRiskIcon.setVisibility(View.VISIBLE);
            reportWifiHint();
        } else if (WifiMonitor.getInstance().isScanning()) {
            wifiRiskIcon.setVisibility(View.GONE);
            WifiMonitor.getInstance().addListener(new PortalDetector.PortalCallback() {
                @Override
                public void onResult(int state) {
                    if (wifiRiskIcon != null) {
                        if (state != 2 && state != 3) {
                            wifiRiskIcon.setVisibility(View.GONE);
                        } else {
                            wifiRiskIcon.setVisibility(View.VISIBLE);
                            reportWifiHint();
                        }
                    }
                }
            });
        }
        virusIcon = findScanIcon(R.id.iv_scan_virus);
        // The original virus drawable is kept so resetHome can undo the offline image.
        virusIconDrawable = virusIcon.getDrawable();
        privacyIcon = findScanIcon(R.id.iv_scan_privacy);
        junkIcon = findScanIcon(R.id.iv_scan_junk);
        virusCountText = (TextView) ViewFinder.find(this, R.id.tv_scan_virus);
        virusLabelText = (TextView) ViewFinder.find(this, R.id.tv_scan_virus_holder);
        privacyCountText = (TextView) ViewFinder.find(this, R.id.tv_scan_privacy);
        junkSizeText = (TextView) ViewFinder.find(this, R.id.tv_scan_junk);
        junkUnitText = (TextView) ViewFinder.find(this, R.id.tv_junk_info);
        junkResultLayout = (LinearLayout) ViewFinder.find(this, R.id.ll_scan_junk);
        // Registers for ScanEvent delivery to onEventMainThread; onDestroy unregisters.
        SecurityApplication.getEventBus().register(this);
        showWanderingVirus();
        reportHomeEnter();
        initPremiumTag();
        // Runs after the panel and views are set, because startScan needs the panel.
        handleIntent();
        // Sets the AppsFlyer key from resources and starts tracking.
        AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsflyer_dev_key));
        AppsFlyerLib.startTracking((Context) this);
        updateDialogPresenter = new UpdateDialogPresenter(this);
        featureHelper = new HomeDrawerController(this);
        viewHelper = new TipPresenter(this);
        // The main screen is up: the ad caches and the deferred startup report wait for this.
        SecurityApplication.postEvent(new AppReadyEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus used in onCreate, and releases the billing manager and
        // tip presenter if they were created.
        SecurityApplication.getEventBus().unregister(this);
        if (billingClient != null) {
            billingClient.dispose();
        }
        if (viewHelper != null) {
            viewHelper.release();
        }
    }

    public void onEventMainThread(ScanEvent event) {
        // Types 0 and 1 store their counts in AppConfig and run the virus or privacy check. Types
        // 2 and 3 keep the junk and memory byte counts. Type 4 marks the scan done. Types 2, 3 and
        // 4 all call checkJunkFinished, which proceeds only after the last of them and panel stage
        // 3.
        switch (event.getType()) {
            case 0:
                {
                    Log.d(TAG, "VIRUS " + event.getCount());
                    // The event count is a long, cast to int for the virus count.
                    virusCount = (int) event.getCount();
                    AppConfig.getInstance().setVirusCount(virusCount);
                    virusDone = true;
                    checkVirusFinished();
                    break;
                }
            case 1:
                {
                    Log.d(TAG, "PRIVACY " + event.getCount());
                    privacyCount = (int) event.getCount();
                    AppConfig.getInstance().setPrivacyCount(privacyCount);
                    int level = event.getLevel();
                    AppConfig.getInstance().setPrivacyLevel(level);
                    privacyDone = true;
                    checkPrivacyFinished();
                    break;
                }
            case 2:
                {
                    Log.d(TAG, "JUNK " + event.getCount());
                    junkSize = event.getCount();
                    junkDone = true;
                    checkJunkFinished();
                    break;
                }
            case 3:
                {
                    Log.d(TAG, "MEMORY " + event.getCount());
                    memorySize = event.getCount();
                    memoryDone = true;
                    checkJunkFinished();
                    break;
                }
            case 4:
                scanDone = true;
                checkJunkFinished();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // During a scan only the home item is caught and treated as back. When idle, the drawer
        // gets the first chance and tags the source as 1. Anything left unhandled goes to the
        // superclass.
        if (isScanning) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return handled;
            }
        } else if (drawerHelper != null && drawerHelper.onOptionsItemSelected2(item)) {
            drawerHelper.setSource("1");
            return handled;
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerHelper != null) {
            // Syncs the drawer toggle once creation has finished.
            drawerHelper.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An open drawer is closed on every resume.
        if (drawerHelper != null && drawerHelper.isDrawerOpen()) {
            drawerHelper.closeDrawerDelayed(0);
        }
        if (0 != 0 && !isScanning) {}
        // Show the result that was held back while the user was away
        if (isScanning && leftDuringScan) {
            // resultShown being true here means showScanResult ran while the user was away and
            // held back the opening. Clearing it lets the second call open the result screen, now
            // that leftDuringScan is false. If the result was not reached yet, the later call
            // opens it normally.
            leftDuringScan = false;
            if (resultShown) {
                resultShown = false;
                showScanResult();
            }
        }
        // Any remaining mark is cleared so it cannot hold back a later result.
        if (leftDuringScan) {
            leftDuringScan = false;
        }
        // The status is reread on each resume, since the stored level may have changed while the
        // user was away.
        refreshStatusColor();
        refreshStatusText();
        ImageView redPoint = (ImageView) ViewFinder.find(this, R.id.iv_red_point);
        if (redPoint != null && AppConfig.getInstance().isAppLockVisited()) {
            redPoint.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.VISIBLE);
        }
        // The premium tag returns only when no scan is running.
        if (showsPremiumTag && !isScanning) {
            setPremiumTagVisibility(View.VISIBLE);
        }
        if (resolvedDialog != null) {
            // Lets an open rating dialog check its timer after the user comes back.
            resolvedDialog.checkResumeTimer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Billing is queried on each start when the consent helper allows it; queryPurchases sets
        // up only on the first call.
        if (ConsentHelper.isEnabled()) {
            queryPurchases();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only leaving during a running scan, before the result screen opens, is recorded;
        // showScanResult then holds the result back until onResume.
        if (isScanning && !resultShown) {
            leftDuringScan = true;
        }
    }
}
