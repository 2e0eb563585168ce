package com.evrotia.commerce.chargelocker.component.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrotia.commerce.chargelocker.mainview.AdFluctuateSlideViewAbove;
import com.evrotia.commerce.chargelocker.mainview.AdFluctuateSlideViewBase;
import com.evrotia.commerce.chargelocker.mainview.AdFluctuateSlideViewCache;

import java.net.HttpURLConnection;

import unnamed.AppResources;
import unnamed.AsyncExecutor;
import unnamed.BatteryMonitor;
import unnamed.ChargeLockerManager;
import unnamed.LockerConfigResponse;
import unnamed.LockerStatistics;
import unnamed.Logger;
import unnamed.NetworkBitmapLoader;
import unnamed.ProductType2;
import unnamed.ScreenStateMonitor;

/**
 * The charge locker: while it runs, each screen-on during charging shows the charging screen over
 * everything (battery percent, time to full, charging stage and the ad slot). Sliding it sideways
 * dismisses it; unplugging the charger removes it too.
 */
public class ChargeLockerService extends Service {

    private static final String TAG = "ChargeLockerService";

    /** Ads come from the scheduler's pool with this ad logic type, else straight from the SDK. */
    private static final int AD_LOGIC_POOL = 2;

    /** The locker config is asked for again once it is a day old; an upgrade resets its time. */
    private static final long CONFIG_INTERVAL = 24 * 60 * 60 * 1000L;

    private WindowManager windowManager;
    private View lockerView;
    private AdFluctuateSlideViewBase slideView;
    private float downX;

    private final ScreenStateMonitor.ScreenListener screenListener = new ScreenStateMonitor.ScreenListener() {
        @Override
        public void onScreenChanged(boolean screenOn) {
            ChargeLockerManager.getInstance(ChargeLockerService.this)
                    .saveLastScreenAction(screenOn ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF);
            if (screenOn) {
                showIfCharging();
            }
        }
    };

    private final BatteryMonitor.BatteryListener batteryListener = new BatteryMonitor.BatteryListener() {
        @Override
        public void onLevelChanged(int level) {
            if (!BatteryMonitor.getInstance(ChargeLockerService.this).isCharging()) {
                dismiss();
            }
        }
    };

    /**
     * Stores the client's data for the locker (product, ids, install time, channels) and starts
     * the locker when it is switched on.
     */
    public static void init(Context context, ProductType2.ProductId productId, String googleAdId, long installTime,
                            int installUpgrade, String otherChannel, String dataChannel, int channel,
                            String entranceId, boolean debug, String deviceInfo) {
        Logger.setDebugEnabled(debug);
        ChargeLockerManager manager = ChargeLockerManager.getInstance(context);
        manager.hasIntSetting(productId == null ? -1 : productId.getValue());
        manager.checkStringConfig(googleAdId);
        manager.checkLongConfig(installTime);
        manager.hasIntPref(installUpgrade);
        manager.hasStringPref(otherChannel);
        manager.hasStringSetting(dataChannel);
        manager.checkIntConfig(channel);
        manager.hasStringCache(entranceId);
        if (manager.getLockSwitch() != 2) {
            start(context);
        }
    }

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, ChargeLockerService.class));
        } catch (IllegalStateException e) {
            // Not allowed while the app is in the background; the next start from the app retries.
            Logger.log(TAG, "start refused: " + e.getMessage());
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ChargeLockerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ScreenStateMonitor.getInstance(this).addListener(screenListener);
        BatteryMonitor.getInstance(this).addListener(batteryListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestConfig();
        return START_STICKY;
    }

    /**
     * Asks the config server (the setting "server_url" of the preferences "charge_locker") for
     * this product's locker config. A failed request or an error status keeps the stored config.
     */
    private void requestConfig() {
        final ChargeLockerManager manager = ChargeLockerManager.getInstance(this);
        final String server = getSharedPreferences("charge_locker", Context.MODE_MULTI_PROCESS).getString("server_url", null);
        if (TextUtils.isEmpty(server) || System.currentTimeMillis() - manager.getLastConfigTime() < CONFIG_INTERVAL) {
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = NetworkBitmapLoader.openConnection2(Uri.parse(server).buildUpon()
                            .appendQueryParameter("product", String.valueOf(manager.getProductType().typeValue))
                            .build().toString());
                    final LockerConfigResponse response;
                    try {
                        response = new LockerConfigResponse(
                                new String(NetworkBitmapLoader.readAll(connection.getInputStream()), "UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                    if (response.getStatus() != 1) {
                        Logger.log(TAG, "config refused: " + response.getMessage());
                        return;
                    }
                    // The ad scheduler that setConfig wakes needs the main looper.
                    AsyncExecutor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            manager.setConfig(response.getFirstConfig());
                            manager.setLastConfigTime(System.currentTimeMillis());
                        }
                    });
                } catch (Exception e) {
                    Logger.log(TAG, "config request failed: " + e);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showIfCharging() {
        ChargeLockerManager manager = ChargeLockerManager.getInstance(this);
        if (lockerView != null || !BatteryMonitor.getInstance(this).isCharging() || !manager.canShowLockScreen()) {
            return;
        }
        lockerView = LayoutInflater.from(this).inflate(AppResources.Layout.cl_chardingview_mainpage_layout, null);
        FrameLayout mainView = (FrameLayout) lockerView.findViewById(AppResources.Id.mainview);
        slideView = manager.getAdDisplayMode() == AD_LOGIC_POOL
                ? new AdFluctuateSlideViewCache(this) : new AdFluctuateSlideViewAbove(this);
        mainView.addView(slideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        lockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSlide(v, event);
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(lockerView, lp);
        } catch (RuntimeException e) {
            // Without the overlay permission the screen cannot be shown.
            Logger.log(TAG, "cannot show the charging screen: " + e.getMessage());
            slideView.onDestroy();
            slideView = null;
            lockerView = null;
            return;
        }
        manager.recordLockShow();
        LockerStatistics.logLockerF000(this, "1");
    }

    /** A sideways slide over a third of the screen (at least 100 dp) unlocks. */
    private boolean onSlide(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float distance = Math.abs(event.getX() - downX);
                float minimum = Math.max(v.getWidth() / 3f, 100 * getResources().getDisplayMetrics().density);
                if (distance >= minimum) {
                    LockerStatistics.logSlideUnlock(this, "1");
                    dismiss();
                }
                return true;
            default:
                return true;
        }
    }

    private void dismiss() {
        if (lockerView == null) {
            return;
        }
        slideView.onDestroy();
        try {
            windowManager.removeView(lockerView);
        } catch (RuntimeException e) {
            Logger.log(TAG, "charging screen already gone");
        }
        slideView = null;
        lockerView = null;
    }

    @Override
    public void onDestroy() {
        dismiss();
        ScreenStateMonitor.getInstance(this).removeListener(screenListener);
        BatteryMonitor.getInstance(this).removeListener(batteryListener);
        super.onDestroy();
    }
}
