/*
 * Runs a timed, animated five-stage check of the current Wi-Fi network, then opens a result or ad
 * screen. stage holds the running check as a bit value of 1, 2, 4, 8 or 16. For each stage,
 * animateStage plays slide, spin and fade animations; at the end of each fade it tests
 * isStageSatisfied, adds the stage bit to problemFlags when there is a problem, and advances with
 * nextStage. The portal check started in onCreate or onWifiConnected reports back through
 * onResult, which stages 2 and 4 read. Setting stage to 0 stops the chain, and resumedFromLeave
 * holds back the result screen while the user is away until onResume.
 */
package com.elrevex.security.wifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.view.ProgressView;

import unnamed.WifiAdCache;
import unnamed.AppComponents;
import unnamed.DeviceUtil;
import unnamed.PortalDetector;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;
import unnamed.WifiConnectionEvent;
import unnamed.WifiMonitor;
import unnamed.LanDeviceScanner;
import unnamed.WifiStatistics;

public class WifiScanActivity extends BaseActivity implements WifiMonitor.WifiStateListener, PortalDetector.PortalCallback {
	private WifiMonitor wifiManager = WifiMonitor.getInstance();
    private ViewGroup contentView;
    private ViewGroup resultContainer;
    private ViewGroup innerContainer;
    private ProgressView progressView;
    
    private long startTime;
    
    /**
     * 0 means no stage is running; the scan walks 1, 2, 4, 8, 16, so each stage is one bit of
     * problemFlags.
     */
    private int stage = 0;                      // 记录当前操作阶段
    /**
     * Stays 0 until onResult arrives; the stage-2 spin keeps going while it is 0, and a long wait
     * forces it to 3.
     */
    private int riskLevel = 0; // 风险级别
    /**
     * Counts repeats of the endless stage-2 spin and is never reset.
     */
    private int repeatCount = 0;
    /**
     * Bitmask of the stages that found a problem; a disconnection replaces it with 1. Example:
     * problems at stages 4 and 16 give 20.
     */
    private int problemFlags = 0; // 记录各阶段的问题标记
    private boolean connected = false;
    
    /**
     * Set when the user leaves during a scan; while it is true, openResultScreen does nothing, and
     * onResume opens the result once stage is 0.
     */
    private boolean resumedFromLeave = false;
    
    private void setupBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    private void openResultScreen() {
    	if (!resumedFromLeave) {
	    	if (problemFlags > 0) {
	    	    Intent intent = new Intent(this, WifiScanResultActivity.class);
	    	    intent.putExtra("wifi-problems", problemFlags);

	    	    // A value of exactly 1 means only the connection stage failed, so no network name
	    	    // is passed.
	    	    if (problemFlags != 1) {
	    	        intent.putExtra("wifi-name", wifiManager.getShortSsid());
	    	    }
	    	    
	    	    startActivity(intent);
	    	    finish();
	    	} else {
	    	    // With no problem bits, the ad screen is shown instead of a result.
	    	    startActivity(new Intent(WifiScanActivity.this, WifiScanAdNewActivity.class));
	    	    
	    	    finish();
	    	}
    	}
    }

    @Override
    public void onWifiConnected() {
        Log.i("-----wifi connect-----", "connectedToWifi");
        // Runs only when the activity started without a connection; otherwise onCreate has already
        // done this setup.
        if (!connected) {
	        TextView wifiName = (TextView) findViewById(R.id.wifi_name);
	        wifiName.setVisibility(View.VISIBLE);
	        wifiName.setText(wifiManager.getShortSsid());
	
	        ((ImageView) findViewById(R.id.wifi_icon)).setVisibility(View.VISIBLE);
	
	        // 验证网络安全等级
	        wifiManager.checkPortal(this);
	        
	        LanDeviceScanner.getInstance().startScan();
        }
    }
    
    @Override
    public void onResult(int level) {
        // Read by isStageSatisfied for stages 2 and 4, and by the stage-2 spin to decide when it
        // may stop.
        this.riskLevel = level;
    }

    @Override
    public void onWifiDisconnected() {
        // While the user is away, only a running scan is stopped and flagged, and onResume then
        // opens the result.
        if (resumedFromLeave) { // if app background
            if (stage != 0) {
                stage = 0;
                problemFlags = 1;
                WifiStatistics.reportScanProblems(problemFlags);
            }
        } else {
            // Stage 0 halts the animation chain, because nextStage of 0 is 0 and animateStage
            // ignores it.
            stage = 0;
            problemFlags = 1;
            WifiStatistics.reportScanProblems(problemFlags);
            
            openResultScreen();
        }
    }

    /**
     * Check all conditions are satisfied.
     * 
     * @return
     */
    public boolean isStageSatisfied() {
        boolean satisfied = false;
        // true means the stage found a problem; stage 0 and any value other than the five stages
        // return false.
        if (stage == 1) {
            satisfied = !wifiManager.isConnected();
        } else if (stage == 2) { // 钓鱼热点
            satisfied = (riskLevel == 2);
        } else if (stage == 4) { // 非安全网络
            satisfied = (riskLevel == 2 || riskLevel == 3);
        } else if (stage == 8) {
            satisfied = wifiManager.getSecurityType() == 1;
        } else if (stage == 16) {
            satisfied = wifiManager.getSignalLevel() <= 2;
        }
        return satisfied;
    }

    /**
     * Change to next stage
     * 
     * @return
     */
    public int nextStage() {
        int next = 0;
        // Doubles the stage from 1 through 8; 16 and any other value give 0, but stage 16 is
        // finished inside animateStage and never reaches this method.
        if (stage == 1) {
            next = 2;
        } else if (stage == 2) {
            next = 4;
        } else if (stage == 4) {
            next = 8;
        } else if (stage == 8) {
            next = 16;
        }
        return next;
    }

    /**
     * change background color to show risk.
     */
    public void showProblemBackground() {
        // Bits 4 or 8 choose the danger background over bits 1 or 16, which choose the suspicious
        // one; bit 2 alone changes nothing. Example: flags 17 show suspicious, and 20 show danger.
        if ((problemFlags & 8) == 8
                || (problemFlags & 4) == 4) {
            contentView.setBackgroundResource(R.drawable.bg_danger);
        } else if (((problemFlags & 1) == 1) || ((problemFlags & 16) == 16)) {
        	contentView.setBackgroundResource(R.drawable.bg_suspicious);
        }
    }

    public void animateStage() {
        // Stage 0 means the scan was stopped or finished, so no animation starts.
        if (stage != 0) {
	    	ViewGroup targetContainer = resultContainer;
	        if (stage == 8 || stage == 16) {
	            targetContainer = innerContainer;
	        }
	    
	    	// The offset is added to the container's current translation, so slides accumulate:
	    	// after stages 1 and 2, the result container sits 96dp up.
	    	float targetY = DeviceUtil.dpToPx(stage == 1 ? -56.0F : -40.0F, getApplicationContext()); // 56dp and 40dp
	        final ObjectAnimator slideAnim = ObjectAnimator.ofFloat(targetContainer, "translationY", new float[]{targetY + targetContainer.getTranslationY()});
	        slideAnim.setDuration(600);
	        slideAnim.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationStart(Animator animation) {
	            	int animImgId = 0;
	    			int animRslImgId = 0;
	                if (stage == 1) {
	                	animImgId = R.id.wifi_connective_image;
	                	animRslImgId = R.id.wifi_connective_image2;
	                } else if (stage == 2) {
	                	animImgId = R.id.wifi_portal_image;
	                	animRslImgId = R.id.wifi_portal_image2;
	                } else if (stage == 4) {
	                	animImgId = R.id.wifi_internet_image;
	                	animRslImgId = R.id.wifi_internet_image2;
	                } else if (stage == 8) {
	                	animImgId = R.id.wifi_security_image;
	                	animRslImgId = R.id.wifi_security_image2;
	                } else if (stage == 16) {
	                	animImgId = R.id.wifi_strength_image;
	                	animRslImgId = R.id.wifi_strength_image2;
	                }
	                
	                final ImageView animImgView = (ImageView) WifiScanActivity.this.findViewById(animImgId);
	                final ImageView animRslImgView = (ImageView) WifiScanActivity.this.findViewById(animRslImgId);
	                ObjectAnimator animRotate = ObjectAnimator.ofFloat(animImgView, "rotation", new float[] {0f, 360f});
                    // A repeat count is extra plays, so 1 means two spins in total. Stage 2 spins
                    // until onAnimationRepeat cancels it, and a cached ad shortens the other
                    // stages.
                    animRotate.setStartDelay(200);
	                animRotate.setDuration(800);
	                if (stage == 2) {
                        animRotate.setRepeatCount(ValueAnimator.INFINITE);
	                } else if (stage == 4) {
                        animRotate.setRepeatCount(WifiAdCache.getInstance().hasAd() ? 1 : 3);
	                } else {
                        animRotate.setRepeatCount(WifiAdCache.getInstance().hasAd() ? 1 : 2);
	                }
	                animRotate.setInterpolator(new LinearInterpolator());
	                animRotate.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animRotate) {
                            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(animImgView, "alpha", new float[] {1f, 0f});
                            animAlpha.setDuration(600);
                            animAlpha.start();
                            
                            if (isStageSatisfied()) {
                                animRslImgView.setImageResource(R.drawable.ic_risk);
                                
                                // Each stage runs once, so adding its value sets its bit, and the
                                // background is updated right away.
                                problemFlags += stage;
                                showProblemBackground();
                            } else {
                            	animRslImgView.setImageResource(R.drawable.ic_check_on);
                            }
                            ObjectAnimator animAlphaShow = ObjectAnimator.ofFloat(animRslImgView, "alpha", new float[] {0f, 1f});
                            animAlphaShow.setDuration(600);
                            animAlphaShow.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animAlpha) {
                                    // Stage 1 is checked again after the fade, and a lost
                                    // connection ends the scan with only bit 1 set.
                                    if (stage == 1 && isStageSatisfied()) {
                                        stage = 0;
                                        problemFlags = 1;
                                        WifiStatistics.reportScanProblems(problemFlags);
                                        
                                        openResultScreen();
                                    } else if (stage == 16) { // signal
                                        // The final stage sets stage to 0 before recording the
                                        // scan, so no further stage is chained.
                                        stage = 0;
                                        WifiStatistics.reportScanSuccess(startTime);
                                        
                                    	String ssid = wifiManager.getSsid();
                						int networkId = wifiManager.getNetworkId();
                						int type = wifiManager.getSecurityType();
                						// The network is saved once, marked safe when its security
                						// type is neither 0 nor 1; an empty SSID or a network id
                						// of -1 skips saving.
                						if (!ssid.equals("") && networkId != -1 && !AppComponents.getInstance().getAppStore().isWifiScanned(ssid, networkId)) {
                    						AppComponents.getInstance().getAppStore().saveScannedWifi(ssid, networkId, type != 0 && type != 1);
                						}
                						
                                        if (problemFlags > 0) {
                                            WifiStatistics.reportScanProblems(problemFlags);
                                            
                                        	SecurityApplication.getEventBus().post(new WifiConnectionEvent(true));
                                        } else {
                                        	SecurityApplication.getEventBus().post(new WifiConnectionEvent(false));
                                        }
                                        
                                        openResultScreen();
                                    } else {
                                        // Any other stage moves on to its doubled value, and the
                                        // chain recurses through animateStage.
                                        stage = nextStage();
                                        
                                        animateStage();
                                    }
                                }
                            });
                            animAlphaShow.start();
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // Only the endless stage-2 spin is handled. After more than 11
                            // repeats, riskLevel is forced to 3, which marks stage 4 as a problem.
                            // The spin is cancelled once the repeats exceed 1 with an ad, or 3
                            // without one, provided a level is known; cancelling still runs
                            // onAnimationEnd, so the chain continues. Example: no ad and onResult
                            // arriving at repeat 2 give a cancel at repeat 4.
                            if (((ObjectAnimator)animation).getRepeatCount() == ValueAnimator.INFINITE) {
                                repeatCount++;
                                
                                if (repeatCount > 11) {
                                    riskLevel = 3;
                                }
                                if (repeatCount > (WifiAdCache.getInstance().hasAd() ? 1 : 3) && riskLevel != 0) {
                                    animation.cancel();
                                }
                            }
                        }
                    });
	                animRotate.start();
	
	            }
	        });
	        slideAnim.start();
        }
    }
    
    @Override
    public void onBackPressed() {
    	// With stage 0, any animation callbacks still pending end without starting another stage
    	// or opening a result.
    	stage = 0;
    	
		WifiStatistics.reportScanBack(startTime);
    	
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan);
        
        setupBackButton();
        
        contentView = (ViewGroup) findViewById(R.id.wifi_scan_content);
        resultContainer = (ViewGroup) findViewById(R.id.wifi_scan_result_container);
        innerContainer = (ViewGroup) findViewById(R.id.wifi_scan_result_container_inner);
        progressView = (ProgressView) findViewById(R.id.pv_wifi_progress);
        
        // Registered before the connection check so that later connect and disconnect callbacks
        // reach this activity; it is removed in onDestroy.
        WifiMonitor.getInstance().addListener((WifiMonitor.WifiStateListener) this);
        
        TextView wifiName = (TextView) findViewById(R.id.wifi_name);
        if (!wifiManager.isConnected()) {
            wifiName.setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.wifi_icon)).setVisibility(View.INVISIBLE);
        } else {
            // Marks the setup as done so that onWifiConnected does not repeat it.
            connected = true;
	    	wifiName.setText(wifiManager.getShortSsid());
	
	        // 验证网络安全等级
	        wifiManager.checkPortal(this);
	        
	        LanDeviceScanner.getInstance().startScan();
        }
        
        // startTime is the base for the success and back reports.
        startTime = System.currentTimeMillis();
        stage = 1;
        
        animateStage();
        progressView.start();
        
    	Intent intent = getIntent();
    	if (intent != null) {
    	    String type = intent.getStringExtra("wifi_notification_type");
            if (type != null && type.length() > 0) {
                WifiStatistics.reportNotificationClick(type);
            }
            
            boolean isForward = intent.getBooleanExtra("ongoing-notification", false);
            if (isForward) {
                Statistics101Bean bean = new Statistics101Bean();
                bean.operateId = "notice_icon_cli";
                bean.entrance = "2";
                StatisticsReporter.report(bean);
            }
    	}
    	
    	// When the stored int reads as the default -1, the ad cache is notified through
    	// onLastPage.
    	if (AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1) == -1) {
    	    WifiAdCache.getInstance().onLastPage();
    	}
    }

    @Override
    protected void onDestroy() {
        WifiMonitor.getInstance().removeListener(this);
        
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        
        // Leaving is noted only while a scan is running.
        if (stage > 0) {
            resumedFromLeave = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (resumedFromLeave) {
            resumedFromLeave = false;
            // The scan finished or was stopped while the user was away, so the result screen it
            // held back opens now; a scan still running opens it itself when it ends.
            if (stage == 0) {   // finish user operation
                openResultScreen();
            }
        }
    }
    
}
