/*
 * Shows the screen for a full-disk scan. onResume starts a FullDiskScanTask on
 * BackgroundTask.EXECUTOR and also starts a Handler-driven percentage that moves on its own
 * timing, not from the scan's real progress. Scan news arrives as ScanProgressEvent objects on the
 * event bus: type 1 updates the file count and file name, type 3 goes straight to the result
 * screen, and type 4 records the elapsed time, shows the threat count and runs the percentage out
 * to 100. openResultScreen then opens AdActivity when no threats were found, or
 * FullDiskScanResultActivity otherwise. The scanning and paused flags let a scan that ends while
 * the user is away finish this hand-off when the user returns.
 */
package com.elrevex.security.scan;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.AdActivity;
import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.view.DeepScanningView;
import com.elrevex.security.view.WanderingVirusView;

import unnamed.BackgroundTask;
import unnamed.DeviceUtil;
import unnamed.FileChecker;
import unnamed.FullDiskScanTask;
import unnamed.ScanProgressEvent;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.ViewFinder;

public class FullDiskScanActivity extends BaseActivity {

    private TextView percentText;
    private TextView filesText;
    private TextView fileNameText;
    private TextView threatText;
    private RelativeLayout container;

    private DeepScanningView scanView;
    private WanderingVirusView virusView;

    private String percentFormat;
    private String filesFormat;

    private long startTime;
    private boolean scanning;
    private boolean paused = false;
    private int threatCount;

    /**
     * Shortens a path for display. It takes the file name from FileChecker.getFileName and appends
     * the tail of filePath, starting at the index FileChecker.getSuffixIndex returns, or nothing
     * when that index is -1. Null or empty input gives an empty string.
     */
    private String abbreviatePath(String filePath) {
        String reduced = "";
        if (filePath != null && !TextUtils.isEmpty(filePath)) {
            String fileName = FileChecker.getFileName(filePath);
            // A 30-character name becomes its first 20 characters plus "...", 23 in all; a
            // 22-character name is kept whole.
            if (fileName.length() >= 23) {
                fileName = fileName.substring(0, 20) + "...";
            }
            int slashPos = FileChecker.getSuffixIndex(filePath);
            String parent = slashPos != -1 ? filePath.substring(slashPos) : "";
            reduced = fileName + parent;
        }
        return reduced;
    }

    /**
     * Handler state, with progress as a fraction from 0 to 1. accumulatedStep grows by
     * progressStep on each early tick. threatStep is fixed when the scan ends, and finalStep
     * drives the last stretch of message 0x32.
     */
    float progress;
    float progressStep = 0.001f;
    float accumulatedStep = 0f;
    float finalStep = 0f;
    float threatStep = 0f;

    // 0x31: progress while scanning, 0x32: slow approach near the end, 0x33: run-out after the scan finished
    private Handler handler = new Handler() {

        // Each branch reposts its own message type with a delay, which makes a timed loop. Shown
        // values are cut to whole percent, e.g. a progress of 0.528 shows 52.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x31) {
                float p = progress;
                FullDiskScanActivity.this.percentText.setText(String.format(FullDiskScanActivity.this.percentFormat, (int) (p * 100)));
                // From 90% the 0x31 loop stops and hands over to 0x32. If progress is already
                // exactly 1, the finalStep computed here is 0.
                if (p >= 0.9f) {
                    if (p == 1) {
                        finalStep = (1 - progress) / 10;
                    }
                    sendEmptyMessageDelayed(0x32, 200);
                } else {
                    // Below 50% the increment itself grows by 0.001 each tick, so after n ticks
                    // progress is 0.001·n(n+1)/2. 31 ticks give 0.496 and 32 give 0.528, about 3.8
                    // seconds at 120 ms per tick.
                    if (progress < 0.5f) {
                        accumulatedStep += progressStep;
                        progress = p + accumulatedStep;
                    } else {
                        // From 50% the bar moves 0.0005 per 120 ms tick. Going from 0.528 to 0.9
                        // takes 744 ticks, roughly 89 seconds, unless the scan ends first.
                        progress = Math.max(progress + 0.0005f, p);
                    }
                    sendEmptyMessageDelayed(0x31, 120);
                }
            } else if (msg.what == 0x32) {
                // Once Math.min has clamped progress to exactly 1, this branch adds finalStep,
                // which (1 - 1) / 10 makes 0. It then shows 100% and stops reposting, because
                // progress is no longer below 1.
                if (progress == 1) {
                    if (finalStep == 0) {
                        finalStep = (1 - progress) / 10;
                    }
                    progress += finalStep;
                    progress = Math.min(progress, 1);
                    FullDiskScanActivity.this.percentText.setText(String.format(FullDiskScanActivity.this.percentFormat, (int) (progress * 100)));
                    if (progress < 1) {
                        sendEmptyMessageDelayed(0x32, 10);
                    }
                } else {
                    // Below 1, the slow approach adds 0.002 every 200 ms; from 0.9 that takes
                    // about 50 ticks, roughly 10 seconds, and Math.min keeps progress from passing
                    // 1.
                    progress += 0.002f;
                    progress = Math.min(progress, 1);
                    FullDiskScanActivity.this.percentText.setText(String.format(FullDiskScanActivity.this.percentFormat, (int) (progress * 100.0)));
                    sendEmptyMessageDelayed(0x32, 200);
                }
            } else if (msg.what == 0x33) {
                // The run-out adds the threatStep fixed when the scan ended, so progress reaches 1
                // in about ten 200 ms ticks, and then openResultScreen is called.
                progress += threatStep;
                FullDiskScanActivity.this.percentText.setText(String.format(FullDiskScanActivity.this.percentFormat, (int) (progress * 100)));
                if (progress < 1) {
                    sendEmptyMessageDelayed(0x33, 200);
                } else {
                    openResultScreen();
                }
            }
        }
    };

    /**
     * Routes the toolbar back button through onBackPressed, so it is reported the same way as the
     * system back key.
     */
    private void setupBackButton() {
        View back = ViewFinder.findView(this, R.id.ib_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Caches the text views and format strings that the handler and the event callback use. The
     * threat line starts at a count of 0 and the status icon is tinted white.
     */
    private void bindViews() {
        percentText = (TextView) findViewById(R.id.tv_deep_scan_percent);
        filesText = (TextView) findViewById(R.id.tv_deep_scan_files);
        fileNameText = (TextView) findViewById(R.id.tv_deep_scan_fname);
        threatText = (TextView) findViewById(R.id.tv_deep_scan_threat);
        threatText.setText(String.format(getString(R.string.deep_scan_threat), 0));
        filesFormat = getString(R.string.deep_scan_files);
        percentFormat = getString(R.string.deep_scan_percent);
        ImageView statusImage = (ImageView) ViewFinder.findView(this, R.id.iv_deep_virus);
        statusImage.setColorFilter(Color.WHITE);
    }

    /**
     * Creates the WanderingVirusView on first use, and attaches it to container only when
     * isAttached reports false.
     */
    private void startVirusAnimation() {
        if (virusView == null) {
            virusView = new WanderingVirusView(getApplicationContext());
        }
        if (!virusView.isAttached()) {
            virusView.attachTo(container);
        }
    }

    private void startProgressAnimation() {
        handler.sendEmptyMessageDelayed(0x31, 20);
    }

    /**
     * Does nothing while paused; onResume calls it again once the user is back. Otherwise it shows
     * 100% and, after 500 ms, stops both animations. It opens AdActivity with the no-virus and
     * deep-scan extras when threatCount is 0, or FullDiskScanResultActivity otherwise, and
     * finishes this screen either way.
     */
    private void openResultScreen() {
        if (!paused) {
            percentText.setText(String.format(percentFormat, 100));
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scanView.stopScanning();
                    virusView.stopAndRemove(container);
                    if (threatCount == 0) {
                        Intent noThreatIntent = new Intent(FullDiskScanActivity.this, AdActivity.class);
                        noThreatIntent.putExtra("no-virus", true);
                        noThreatIntent.putExtra("deep-scan", true);
                        startActivity(noThreatIntent);
                        finish();
                    } else {
                        Intent intent = new Intent(FullDiskScanActivity.this, FullDiskScanResultActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; then the back press is reported with operateId
        // dep_sca_back.
        super.onBackPressed();
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "dep_sca_back";
        StatisticsReporter.report(bean);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_disk_scan);
        setupBackButton();
        container = (RelativeLayout) findViewById(R.id.rl_container);
        scanView = (DeepScanningView) findViewById(R.id.dv_deep_scan);
        // The scanning visuals start at creation, before the scan task itself, which onResume
        // launches.
        scanView.startScanning();
        startVirusAnimation();
        // bindViews runs before the event bus registration, so the format strings are set before
        // any event or handler tick uses them.
        bindViews();
        SecurityApplication.getEventBus().register(this);

        // scanning starts false, so the first onResume launches the scan.
        scanning = false;
    }

    @Override
    public void onDestroy() {
        // Dropping all pending handler messages and the delayed result runnable keeps them from
        // touching views or starting activities after destruction.
        handler.removeCallbacksAndMessages(null);
        virusView.stopAndRemove(container);
        scanView.stopScanning();
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(this);
    }

    public void onEventMainThread(ScanProgressEvent event) {
        // Type 1 reports one scanned file: event.index becomes the shown file count, and the path
        // is shortened by abbreviatePath.
        if (event.type == 1) {
            filesText.setText(String.format(filesFormat, event.index));
            fileNameText.setText(abbreviatePath(event.filePath));
        }
        else if (event.type == 3)
        {
            // Type 3 skips the run-out and the threat display, and opens the result screen at
            // once.
            scanning = false;

            scanView.stopScanning();
            virusView.stopAndRemove(container);

            Intent intent = new Intent(FullDiskScanActivity.this, FullDiskScanResultActivity.class);
            startActivity(intent);

            finish();
        }
        else if (event.type == 4) {
            scanning = false;
            // The milliseconds since onResume launched the task are reported as the remark of
            // dep_sca_finsh.
            long elapsed = System.currentTimeMillis() - startTime;
            Statistics101Bean bean = new Statistics101Bean();
            bean.operateId = "dep_sca_finsh";
            bean.remark = String.valueOf(elapsed);
            StatisticsReporter.report(bean);
            if (event.count > 0) {
                View threatLayout = findViewById(R.id.ll_deep_threat);
                // Slides the threat line up by 40 dp from its current translation, over 800 ms.
                ObjectAnimator threatAppear = ObjectAnimator.ofFloat(threatLayout, "translationY", DeviceUtil.dpToPx(-40.0f, getApplicationContext()) + threatLayout.getTranslationY());
                threatAppear.setDuration(800);
                threatAppear.start();
                // Exactly one threat uses the singular string; more than one uses the plural.
                if (event.count == 1) {
                    threatText.setText(String.format(getString(R.string.deep_scan_threat), event.count));
                } else {
                    threatText.setText(String.format(getString(R.string.deep_scan_threats), event.count));
                }
                container.setBackgroundResource(R.drawable.bg_danger);
            }
            threatCount = event.count;
            // threatStep is a tenth of what is left. Stopping at 0.6 gives 0.04 per tick, so the
            // run-out takes about ten ticks, two seconds. At exactly 1 it is 0, and the first 0x33
            // tick opens the result screen.
            threatStep = (1 - progress) / 10;
            handler.sendEmptyMessageDelayed(0x33, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is a return after onUserLeaveHint. If the scan finished meanwhile,
        // openResultScreen, which was skipped while paused, is retried now. If the scan is still
        // running, the handler simply continues.
        if (paused) {
            paused = false;
            if (!scanning) {
                openResultScreen();
            }
        } else if (!scanning) {
            // On the first start, this begins the percentage loop, notes the start time for the
            // finish report and launches the scan task. scanning is set so that later resumes do
            // not start a second task while this one runs.
            startProgressAnimation();
            startTime = System.currentTimeMillis();
            FullDiskScanTask scanTask = new FullDiskScanTask();
            scanTask.executeOnExecutor(BackgroundTask.EXECUTOR, new Void[0]);
            scanning = true;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only leaving during the scan marks the screen paused, and that is what makes
        // openResultScreen wait for the next onResume.
        if (scanning) {
            paused = true;
        }
    }

}
