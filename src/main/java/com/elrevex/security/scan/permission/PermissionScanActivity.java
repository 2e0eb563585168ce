/*
 * Runs a timed scan animation over the installed apps and then opens a results screen. onCreate
 * collects the package list, finds the apps with sensitive permissions and picks a per-app delay.
 * onResume then starts a chain of one-shot timer steps that shows each app in turn on the UI
 * thread. When the chain ends, finishScan waits 500 ms and opens either the sensitive-app list or
 * the clean-result screen. The backPressed flag, set on back or on leaving mid-scan, holds back
 * that final step, and onResume clears it again.
 */
package com.elrevex.security.scan.permission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elrevex.security.AdActivity;
import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.view.DeepScanningView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.SystemUtils;
import unnamed.ViewFinder;

/**
 * 深度扫描
 * 1/ 逐个展示扫描中的app，扫描结束后进入结果页
 * 2/ 避免少量app(1-5个)导致扫描过快, 总时间控制在3s左右
 * 3/ 避免大量app(>20个)导致扫描耗时过长，总时间控制在10s以内。
 * 4/ 返回后强制停止扫描
 */
public class PermissionScanActivity extends BaseActivity {

    /**
     * 是否扫描， true扫描中，false扫描结束
     */
    private boolean scanning;

    // 返回或扫描中离开页面时置为true，此时不进入下一页；onResume时重置
    private boolean backPressed = false;

    /**
     * 要扫描的应用集合
     */
    private List packages = null;

    /**
     * 敏感的应用集合
     */
    private ArrayList sensitiveApps = new ArrayList();

    /**
     * 动画的间隔时间
     */
    private long delay = 500;

    /**
     * 动画计数
     */
    private int index = 0;

    /**
     * 动画扫描控件
     */
    private DeepScanningView scanView;
    private TextView appNameView;
    private TextView counterView;
    private Timer timer;

    private void bindBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        scanView = (DeepScanningView) findViewById(R.id.dv_permission_scan);
        appNameView = (TextView) findViewById(R.id.tv_permission_scan_app);
        counterView = (TextView) findViewById(R.id.tv_permission_scan_counter);
    }

    private void showCurrentApp() {
        // index must be below packages.size(); scanNext checks for an empty list and the timer
        // step checks the bound before calling this.
        String pkgName = (String) packages.get(index);
        String appLabel = SystemUtils.getPackageLabel(this, pkgName);
        appNameView.setText(getString(R.string.permission_scan_app, appLabel));
        // The counter is 1-based, so index 0 of 12 apps reads as 1 and 12.
        counterView.setText(getString(R.string.permission_scan_counter, index + 1, packages.size()));
    }

    /**
     * 扫描结束，延迟500ms后进入下一页
     */
    private void finishScan() {
        // Does nothing while backPressed is set; onResume calls this again if the scan ended while
        // the page was away.
        if (backPressed) {
            return;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any sensitive app leads to the list page with the package names; none leads to
                // the ad screen with all three clean flags.
                if (sensitiveApps.size() > 0) {
                    Intent intent = new Intent(PermissionScanActivity.this, PermissionListActivity.class);
                    intent.putExtra("sensitive-apps", sensitiveApps);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(PermissionScanActivity.this, AdActivity.class);
                    intent.putExtra("no-permissions", true);
                    intent.putExtra("no-virus", true);
                    intent.putExtra("deep-scan", true);
                    startActivity(intent);
                    finish();
                }
            }
        }, 500);

    }

    public void scanNext() {
        // With no packages the scan ends at once and goes straight to the result choice.
        if (packages.size() == 0) {
            scanning = false;
            finishScan();
            return;
        }

        // Once scanning is false, for example after back, the chain stops here and shows no more
        // apps.
        if (!scanning) {
            return;
        }

        showCurrentApp();
        // Each step makes its own Timer and schedules one task after delay. The task moves to the
        // UI thread before it touches index or views.
        timer = new Timer("permission_scan");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Advances to the next app. Past the last app, scanning is cleared and the
                        // result step is requested.
                        index++;
                        if (index < packages.size()) {
                            showCurrentApp();
                            scanNext();
                        } else {
                            scanning = false;
                            finishScan();
                        }
                    }
                });
            }
        };

        timer.schedule(task, delay);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing scanning stops the next step's scanNext, and backPressed keeps finishScan from
        // opening a new page.
        scanning = false;
        backPressed = true;
        Statistics101Bean reportStatistics = new Statistics101Bean();
        reportStatistics.operateId = "dep_sca_back";
        StatisticsReporter.report(reportStatistics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_scan);
        bindBackButton();
        findViews();

        try {
            packages = SystemUtils.getInstalledPackageNames(this);
        } catch (Exception e) {
            // Any failure in reading installed packages falls back to the launcher packages.
            packages = SystemUtils.getLauncherPackages(this);
        }

        // This app's own package is left out of both the scan and the delay count.
        packages.remove(getPackageName());

        // Few apps stretch the scan to about 3 s: 4 apps give 3000/4 = 750 ms each. More than 20
        // apps squeeze it to about 10 s: 40 apps give 250 ms. Lists of 6 to 20 apps keep 500 ms.
        if (packages.size() > 0 && packages.size() < 6) { // 避免过少，不能使扫描时间过短
            delay = 3000 / packages.size();
        } else if (packages.size() > 20) {
            delay = 10000 / packages.size();
        }

        // Every sensitive app is found here, on the main thread, before any animation; the timed
        // steps only display names.
        for (Object pkg : packages) {
            String packageName = (String) pkg;
            List perms = SystemUtils.getSensitivePermissions(this, packageName);
            if (perms.size() > 0) {
                sensitiveApps.add(packageName);
            }
        }

        // scanning stays false so that onResume starts the chain.
        scanning = false;
        scanView.startScanning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backPressed) {
            backPressed = false;
            // If the chain ended while the page was away, finishScan returned early, so it is run
            // now to open the result page.
            if (!scanning) { // 后台暂停了最后一项时，进入下一页
                finishScan();
            }
        } else if (!scanning) {
            scanning = true;
            scanNext();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only backPressed is set. The timer chain keeps going in the background, and its final
        // finishScan is held back until onResume.
        if (scanning) {
            this.backPressed = true;
        }
    }
}
