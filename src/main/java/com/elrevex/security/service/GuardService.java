/*
 * Runs as a sticky started service that acts on integer commands carried in an intent extra built
 * by newCommandIntent. onCreate starts a background HandlerThread, which any FrontAppMonitor
 * created here shares, and it creates the monitor up front only when app lock is enabled.
 * onStartCommand switches on the command: it creates the monitor, starts or stops a GuardHelper,
 * refreshes or restores the status bar, or handles notification clicks that carry a custom extra
 * bundle. Returning START_STICKY asks the system to restart the service after it is killed.
 */
package com.elrevex.security.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;

import unnamed.AppComponents;
import unnamed.AppLockManager;
import unnamed.FrontAppMonitor;
import unnamed.GuardHelper;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.StatusBarHelper;
import unnamed.SystemUtils;
import unnamed.TransitHelper;

/**
 * Provide realtime monitoring
 */
public class GuardService extends Service {
    public static final String TAG = GuardService.class.getSimpleName();

    /**
     * Command -1 matches no case, so this intent only makes sure the service is running.
     */
    public static Intent newIntent(Context context) {
        return newCommandIntent(context, -1, null);
    }

    /**
     * customExtra is optional here, but commands 3 and 6 read it back through getBundleExtra.
     */
    public static Intent newCommandIntent(Context context, int commandId, Bundle customExtra) {
        Intent intent = new Intent(context, GuardService.class);
        intent.putExtra("extra_key_command", commandId);
        if (customExtra != null) {
            intent.putExtra("extra_key_custom_extra", customExtra);
        }
        return intent;
    }

    private Context appContext;
    private FrontAppMonitor monitor;
    private HandlerThread monitorThread;
    private GuardHelper helper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // The thread is started before any monitor is built, so its looper exists when
        // FrontAppMonitor receives it.
        monitorThread = new HandlerThread("monitor-thread");
        monitorThread.start();

        monitor = null;
        // Without app lock enabled, no monitor exists until command 5 arrives.
        if (isMonitoringEnabled()) {
            monitor = new FrontAppMonitor(appContext, monitorThread);
        }

        StatusBarHelper.getInstance().refresh();
    }

    private boolean isMonitoringEnabled() {
        return AppLockManager.getInstance().isEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (monitor != null) {
            monitor.stop();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system may pass when restarting a sticky service, or an intent
        // without the extra, defaults to 1, which matches no case.
        int command = 1;
        if (intent != null) {
            command = intent.getIntExtra("extra_key_command", 1);
        }
        switch (command) {
            case 5: {
                // A repeated command 5 keeps the existing monitor instead of creating a second
                // one.
                if (monitor == null) {
                    monitor = new FrontAppMonitor(appContext, monitorThread);
                }
            }
            break;
            case 8: {
                // The helper is created lazily and reused, so command 9 stops it only after
                // command 8 has created it.
                if (helper == null) {
                    helper = new GuardHelper(appContext);
                }
                helper.start();
            }
            break;
            case 9: {
                if (helper != null) {
                    helper.stop();
                }
            }
            break;
            case 10: {
                StatusBarHelper.getInstance().refresh();
            }
            break;
            case 11: {
                StatusBarHelper.getInstance().restore();
            }
            break;
            case 4: {
                onRateNotificationClick();
            }
            break;
            case 3: {
                // Commands 3 and 6 expect a non-null intent carrying the custom extra bundle.
                Bundle bundle = intent.getBundleExtra("extra_key_custom_extra");
                TransitHelper.startDestination(appContext, bundle);
            }
            break;
            case 6: {
                Bundle bundle = intent.getBundleExtra("extra_key_custom_extra");
                String url = bundle.getString("google_play_url_key");
                SystemUtils.openUrlSafely(appContext, url);
                String entrance = bundle.getString("app_ad_id");
                Statistics101Bean bean = new Statistics101Bean("go_not_cli");
                // A missing or empty app_ad_id is reported as "0".
                bean.entrance = TextUtils.isEmpty(entrance) ? "0" : entrance;
                StatisticsReporter.report(bean);
            }
            break;

            default:
                break;
        }
        return START_STICKY;
    }

    /**
     * Reports the click, sets a config flag recording it, and launches the app's entry screen from
     * the application context.
     */
    private void onRateNotificationClick() {
        StatisticsReporter.reportLegacyDefault(
                "junk_gn_cli");
        AppComponents.getInstance().getConfigManager().putBoolean("key_rate_notification_click", true);
        Context context = SecurityApplication.getAppContext();
        context.startActivity(SecurityApplication.createLaunchIntent(context));
    }
}
