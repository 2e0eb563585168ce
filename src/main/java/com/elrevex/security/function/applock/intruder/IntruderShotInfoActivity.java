/*
 * Introduces the intruder-capture feature and, on first confirmation, checks camera access.
 * launch() records that the page was entered and starts it in a new task from the application
 * context. Confirm clicks are throttled. The first accepted confirm hides the layout, starts
 * CameraLockHelper, waits 1 s and runs checkCamera. checkCamera reports a lock_cam_aut statistic,
 * marks the check as done, enables or disables intruder capture from the result, releases both
 * helpers and finishes. Back or a tap on the cover fades the cover out and then finishes.
 */
package com.elrevex.security.function.applock.intruder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;

import unnamed.PlatformConfig;
import unnamed.AppLockConfig;
import unnamed.CameraAccessChecker;
import unnamed.CameraLockHelper;
import unnamed.ConfigManager;
import unnamed.Logger;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.AppComponents;
import unnamed.Throttle;
import unnamed.ViewEffectUtil;

public class IntruderShotInfoActivity extends BaseActivity implements View.OnClickListener {

    private View rootLayout;
    private RelativeLayout coverLayout;
    private LinearLayout dialogLayout;
    private TextView confirmButton;

    private ConfigManager prefs;
    /**
     * Confirm clicks while isElapsed() is false are ignored. The window is 3 * 1000 = 3000 ms.
     */
    private Throttle clickTimer = new Throttle(3 * 1000);

    private CameraLockHelper capture;
    private CameraAccessChecker cameraChecker;

    /**
     * The flag is written only when it is not yet set, which skips a redundant write. NEW_TASK is
     * needed because the start uses the application context.
     */
    public static void launch() {
        ConfigManager prefs = AppComponents.getInstance().getConfigManager();
        if (!prefs.getBoolean("key_is_enter_intruder_show_page", false)) {
            prefs.putBoolean("key_is_enter_intruder_show_page", true);
        }
        Context context = SecurityApplication.getAppContext().getApplicationContext();
        Intent intent = new Intent(context, IntruderShotInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets tab "2" whenever the delayed branch ran, whatever the permission was; otherwise "1" or
     * "0" for access. remark is the elapsed ms, so about 1000 on the delayed path. Setting the
     * preference makes later confirms skip straight to finish.
     */
    private void reportAndFinish(long startTime, boolean hasCameraPermission, boolean timeout) {
        cameraChecker.release();
        Statistics101Bean bean = new Statistics101Bean("lock_cam_aut");
        bean.entrance  = "1";
        if ( timeout ) {
            bean.tab = "2";
        } else {
            bean.tab = hasCameraPermission ? "1" : "0";
        }

        bean.remark = System.currentTimeMillis() - startTime + "";
        StatisticsReporter.report(bean);
        prefs.putBoolean("key_has_check_camera_permission",true);
        AppLockConfig.getInstance().setIntruderEnabled(hasCameraPermission);
        capture.release();

        finish();
    }

    private void dismissWithAnimation() {
        if ( coverLayout != null ) {
            // Fades from opaque to transparent over 150 ms. setFillAfter keeps the cover
            // transparent until onAnimationEnd finishes the activity.
            Animation animation = new AlphaAnimation( 1f, 0f );
            animation.setDuration(150);
            animation.setFillAfter( true );
            animation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    IntruderShotInfoActivity.this.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            coverLayout.startAnimation( animation );
        }
    }

    private void checkCamera() {
        boolean needWait = AppComponents.getInstance().getDeviceInfo().needsCameraDelay();
        final long startTime = System.currentTimeMillis();
        // Camera access is read once, before any wait. On the delayed path the report uses this
        // early value, and only the timing changes.
        final boolean cameraStat = cameraChecker.hasCameraAccess();

        if ( needWait ) {
            SecurityApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    reportAndFinish(startTime, cameraStat, true);
                }
            }, 1000);
        } else {
            reportAndFinish(startTime, cameraStat, false);
        }
    }

    @Override
    public void onBackPressed() {
        dismissWithAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)){
            if (!clickTimer.isElapsed()) {
                return;
            }
            Logger.debug("IntruderShotInfo", "click ok");
            rootLayout.setVisibility(View.GONE);

            // The first check starts the capture helper, then checks 1000 ms later. With the
            // device delay, finish comes about 2 s after the click.
            if (!prefs.getBoolean("key_has_check_camera_permission", false)) {
                capture.start();
                SecurityApplication.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkCamera();
                    }
                }, 1000);
            } else {
                finish();
            }

        } else if (v.equals(coverLayout)) {
            dismissWithAnimation();
        } else if (v.equals(dialogLayout)) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent window flags are added before setContentView when the platform supports
        // them. applyInsets later pads the cover for the bars.
        if (PlatformConfig.translucentBarsSupported) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_intruder_shot_info);

        rootLayout = findViewById(R.id.intruder_shot_info_layout);

        prefs = AppComponents.getInstance().getConfigManager();
        coverLayout = (RelativeLayout)findViewById(R.id.intruder_shot_info_cover_bg);
        ViewEffectUtil.applyInsets(coverLayout);
        dialogLayout = (LinearLayout)findViewById(R.id.intruder_shot_info_dialog);
        confirmButton = (TextView)findViewById(R.id.intruder_shot_info_btn);

        dialogLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A lock_gui_show statistic is reported on every onCreate, including recreations.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "lock_gui_show";
        StatisticsReporter.report(bean);

        cameraChecker = new CameraAccessChecker(this);

        capture =  CameraLockHelper.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also releases the checker on paths that finish without reaching reportAndFinish, such as
        // back, a cover tap or an already-checked confirm.
        cameraChecker.release();
        Logger.debug("IntruderShotInfo", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
