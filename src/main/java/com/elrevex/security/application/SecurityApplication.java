/*
 * Boots the application in whichever process Android starts it in, and picks the per-process setup
 * by comparing the current process name with fixed names. attachBaseContext registers a boot
 * receiver and gives DaemonManager a main-process and helper-process pair before onCreate runs.
 * onCreate then starts the native SDK, crash reporting and error reporting, and reads the process
 * name. Only the main process runs the full initialization chain. The main process reports startup
 * info once a purchase channel is known, or after a fallback query. Static handlers for the main
 * looper and a shared background thread, plus one event dispatcher, let other code post work and
 * events through the static helpers.
 */
package com.elrevex.security.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.receiver.DaemonHelperReceiver;
import com.elrevex.security.receiver.DaemonReceiver;
import com.elrevex.security.service.DaemonHelperService;
import com.elrevex.security.service.GuardService;
import com.evrotia.commerce.daemon.BootCompleteReceiver;
import com.nativemob.client.NativeAPI;
import com.nativemob.client.helper.CrashReporter;

import java.util.Iterator;
import java.util.List;

import unnamed.DaemonManager;
import unnamed.DaemonConfig;
import unnamed.ReceiverHelper;
import unnamed.AppInitHelper;
import unnamed.EventDispatcher;
import unnamed.StatisticManager;
import unnamed.AppReadyEvent;
import unnamed.UserTypeQuery;
import unnamed.AppConstants;
import unnamed.BaseInitializer;
import unnamed.ChannelManager;
import unnamed.ChannelUpdatedEvent;
import unnamed.EventSubscriber;
import unnamed.AppComponents;
import unnamed.FeatureInitializer;
import unnamed.AppLockManager;
import unnamed.AdManager;
import unnamed.ModuleInitializer;
import unnamed.ProtectedProcessFilter;
import unnamed.CleanAdManager;
import unnamed.VirusNotifier;
import unnamed.LanguageUpdater;
import unnamed.ConfigManager;
import unnamed.MessageManager;
import unnamed.StartupTasks;
import unnamed.DataInitializer;
import unnamed.AppConfig;
import unnamed.GaTrackInstaller;
import unnamed.SystemUtils;
import unnamed.ErrorReporter;
import unnamed.AppInfo;
import unnamed.PlatformConfig;
import unnamed.ScreenUtils;
import unnamed.DeviceUtil;
import unnamed.WifiAdCache;
import unnamed.AdRequestDispatcher;
import unnamed.UserTypeResult;
import unnamed.AdLoader2;
import unnamed.ChargeLockerApi;
import unnamed.ProductType2;

public class SecurityApplication extends Application {
    /**
     * A single background thread started in the static initializer, so workerHandler has a running
     * looper for the whole process lifetime.
     */
    private static final HandlerThread shortTaskThread;
    /**
     * Runnables posted here run one after another on shortTaskThread, so a slow task delays every
     * task queued behind it.
     */
    private static final Handler workerHandler;
    private static final Handler mainHandler;
    private static final EventDispatcher eventBus;
    /**
     * Set in onCreate, so isMainProcess and the other process checks return false until then.
     */
    private static String processName;
    /**
     * Created only in initMainProcess, so getRequestQueue returns null in every other process.
     */
    private static RequestQueue requestQueue;
    private static SecurityApplication instance;

    static {
        shortTaskThread = new HandlerThread("Short-Task-Worker-Thread");
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        shortTaskThread.start();
        workerHandler = new Handler(shortTaskThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        eventBus = EventDispatcher.getInstance();
    }

    public SecurityApplication() {
        instance = this;
    }

    /**
     * Clearing the package turns the launcher intent into an implicit one resolved by its action
     * and category. The result is null when the package has no launch activity.
     */
    public static Intent createLaunchIntent(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage("com.elrevex.security");
        if (launchIntent != null) {
            launchIntent.setPackage(null);
        }

        return launchIntent;
    }

    private static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    private static void postDelayed(Handler handler, Runnable runnable, long delayed) {
        // Non-positive delays are queued at once, e.g. a delay of 0 goes through plain post.
        if (delayed <= 0) {
            post(handler, runnable);
        } else {
            handler.postDelayed(runnable, delayed);
        }
    }

    public static void postEvent(Object event) {
        eventBus.post(event);
    }

    public static void postToWorker(Runnable runnable) {
        post(workerHandler, runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long delayed) {
        postDelayed(mainHandler, runnable, delayed);
    }

    public static boolean isMainProcess() {
        // Only the default process is named exactly after the package; the secondary processes
        // checked below carry a ":" suffix.
        return "com.elrevex.security".equals(processName);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * If a purchase channel is already stored, startup info is reported at once. Otherwise a
     * ChannelUpdatedEvent triggers the report, and an AppReadyEvent starts a one-minute fallback
     * timer.
     */
    private void checkChannelAndStart(final Context context) {
        final ConfigManager configManager = AppComponents.getInstance().getConfigManager();
        final String str = configManager.getString("key_buy_user_channel", null);
        if (TextUtils.isEmpty(str)) {
            final EventSubscriber channelSubscriber = new EventSubscriber() {
                public void onEventMainThread(ChannelUpdatedEvent event) {
                    // Unregistering first makes this a one-shot listener, so a later
                    // ChannelUpdatedEvent does not report again.
                    eventBus.unregister(this);
                    reportStartupInfo(context);
                }

                @Override
                public void onEventMainThread(Object event) {
                    // Forwards the dispatcher's untyped callback to the typed handler above by
                    // casting.
                    onEventMainThread((ChannelUpdatedEvent) event);
                }
            };

            eventBus.register(channelSubscriber);

            final EventSubscriber readySubscriber = new EventSubscriber() {
                public void onEventMainThread(AppReadyEvent event) {
                    eventBus.unregister(this);
                    // If no channel has arrived within a minute, query the user type and report anyway
                    mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            // After the minute, channel events are no longer heard, and the stored
                            // key alone decides the path.
                            eventBus.unregister(channelSubscriber);
                            if (configManager.getString("key_buy_user_channel", null) == null) {
                                // Both callbacks end in reportStartupInfo, so startup info is sent
                                // whether the query fails or succeeds.
                                UserTypeQuery.request(context, true, new AdLoader2.ResultCallback() {
                                    public void onFail(int state) {
                                        reportStartupInfo(context);
                                    }

                                    public void onResult(UserTypeResult result) {
                                        if (result != null) {
                                            List<String> typeList = result.getTypes();
                                            if (typeList != null) {
                                                Iterator i$ = typeList.iterator();

                                                while (i$.hasNext()) {
                                                    String type = (String) i$.next();
                                                    // Only a "C2" type maps to the "fb" channel, and the
                                                    // loop stops at the first match. A null result or
                                                    // type list leaves the channel unchanged before
                                                    // reporting.
                                                    if (TextUtils.equals(type, "C2")) {
                                                        ChannelManager.getInstance().setChannel("fb");
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        reportStartupInfo(context);
                                    }
                                });
                            } else {
                                reportStartupInfo(context);
                            }

                        }
                    }, 60000L);
                }

                @Override
                public void onEventMainThread(Object event) {
                    onEventMainThread((AppReadyEvent) event);
                }
            };
            eventBus.register(readySubscriber);
        } else {
            this.reportStartupInfo(context);
        }
    }

    public static void postToMain(Runnable runnable) {
        post(mainHandler, runnable);
    }

    public static EventDispatcher getEventBus() {
        return eventBus;
    }

    /**
     * Each call starts a new thread. It reads the first-start time (0 if unset) and the stored
     * purchase channel, falling back to the AppInfo channel, and passes them to
     * ChargeLockerApi.init.
     */
    private void reportStartupInfo(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                ConfigManager configManager = AppComponents.getInstance().getConfigManager();
                long balance = configManager.getLong("key_first_start_app_time", 0L);
                String channel = configManager.getString("key_buy_user_channel", null);
                if (channel == null) {
                    channel = AppInfo.getChannel(context);
                }

                ProductType2.ProductId productId = ProductType2.ProductId.fromValue(7);
                boolean isUpgrade = isUpdatedApp();
                // For example, an upgraded install gives state 1 and a fresh one gives 2, based on
                // isUpdatedApp.
                int installState = isUpgrade ? 1 : 2;
                if (isUpgrade) {
                    // On upgrade the stored last-config time is zeroed. commit writes
                    // synchronously, which is acceptable here because this runs off the main
                    // thread.
                    SharedPreferences sp = context.getSharedPreferences("charge_locker", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("charge_locker_last_config_time", 0L);
                    editor.commit();
                }

                ChargeLockerApi.setDebugEnabled(false);
                ChargeLockerApi.init(context, productId, DeviceUtil.getAdvertisingId(context), balance, installState, channel, "28", AppInfo.getInstallSource(context), "1");
                // After an upgrade, the locker is switched off when the app's own setting is
                // disabled but the library still reports it enabled.
                if (isUpgrade && !Boolean.valueOf(AppComponents.getInstance().getSettings().isChargeLockerEnabled()) && ChargeLockerApi.isLockerEnabled(context)) {
                    ChargeLockerApi.setLockerSwitch(context, false);
                }

                // Any stored value other than the -1 default turns the locker off, whether or not
                // the app was upgraded.
                if (configManager.getInt("key_gp_out_of_data", -1) != -1) {
                    ChargeLockerApi.setLockerSwitch(context, false);
                }

            }
        }).start();
    }

    /**
     * Returns the application context of the single instance set in the constructor.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private DaemonConfig buildDaemonConfig() {
        // Each process name is paired with its service and receiver by canonical class name: the
        // default process with GuardService and DaemonReceiver, and the ":DaemonHelperService"
        // process with the helper service and receiver.
        DaemonConfig.ProcessConfig mainConfig = new DaemonConfig.ProcessConfig("com.elrevex.security", GuardService.class.getCanonicalName(), DaemonReceiver.class.getCanonicalName());
        DaemonConfig.ProcessConfig helperConfig = new DaemonConfig.ProcessConfig("com.elrevex.security:DaemonHelperService", DaemonHelperService.class.getCanonicalName(), DaemonHelperReceiver.class.getCanonicalName());
        return new DaemonConfig(mainConfig, helperConfig);
    }

    private void initStatistics() {
        // Gathers identifiers on a separate thread named "init" and passes them with fixed codes
        // to AdRequestDispatcher, so this work stays off onCreate's thread.
        new Thread(new Runnable() {
            public void run() {
                Context applicationContext = getApplicationContext();
                String advertisingId = DeviceUtil.getAdvertisingId(applicationContext);
                String channelCode = AppInfo.getChannel(applicationContext);
                String productKey = StatisticManager.getProductKey(applicationContext);
                AdRequestDispatcher.init(applicationContext, processName, productKey, "37", advertisingId, channelCode, "28", "1");
            }
        }, "init").start();
    }

    private boolean isPreloadProcess() {
        // Each of these checks compares the full "package:suffix" name, so the default process
        // matches none of them.
        return ("com.elrevex.security:com.evrotia.commerce.service.IntelligentPreloadService").equals(processName);
    }

    private boolean isPushProcess() {
        return ("com.elrevex.security:pushservice").equals(processName);
    }

    private boolean isChargeLockerProcess() {
        return ("com.elrevex.security:com.evrotia.commerce.chargelocker").equals(processName);
    }

    /**
     * Runs synchronously on the main thread inside onCreate. The request queue is made first, and
     * AppComponents.init precedes every AppComponents.getInstance() call. GuardService starts
     * last, after checkChannelAndStart has registered its subscribers.
     */
    private void initMainProcess() {
        Context context = getApplicationContext();

        requestQueue = Volley.newRequestQueue(context);

        initStaticSdk();
        BaseInitializer.init(context);

        ABTest.initSingleton(context);

        AppConfig.init(context);

        AppComponents.init(context);

        ChannelManager.init(context);

        ProtectedProcessFilter.init(context);

        AppComponents.getInstance().setup();

        DataInitializer.init(context);

        // Called only for the side effect of creating the singleton. The return value is
        // discarded, as with the bare getInstance calls further down.
        CleanAdManager.getInstance(context);

        ScreenUtils.init(context);

        GaTrackInstaller.init(context);

        // Only the constructor's effect is used; the instance is not kept.
        new LanguageUpdater(context);

        ModuleInitializer.init(context);

        AppLockManager.getInstance();
        // An enabled lock manager gets setEnabled(true) again; a disabled one is left as is.
        if(AppLockManager.getInstance().isEnabled()) {
            AppLockManager.getInstance().setEnabled(true);
        }

        AdManager.init(context);

        FeatureInitializer.init(context);

        WifiAdCache.init(context);

        MessageManager.getInstance();

        StartupTasks.getInstance();

        VirusNotifier.getInstance();

        checkChannelAndStart(context);

        startService(GuardService.newIntent(context));
    }

    private void initPluginManager() {
        Context context = getApplicationContext();
        ErrorReporter.getInstance().init(context, AppConstants.REPORT_TYPE);
    }

    /**
     * setup is called before init. The main, preload and charge-locker processes use this, and it
     * depends on processName already being set.
     */
    private void initStaticSdk() {
        Context context = getApplicationContext();
        StatisticManager.setup(processName, AppInfo.getChannel(context), PlatformConfig.getProductCode(context), "com.elrevex.security.staticsdkprovider");
        StatisticManager.init(context);
    }

    /**
     * Runs before onCreate and before processName is known, so this code runs in every process of
     * the app.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        ReceiverHelper.register(this, BootCompleteReceiver.class.getName());

        // DaemonManager needs the order prepare, setConfig, attach, so the config is in place
        // before attach receives the base context.
        DaemonManager.getInstance().prepare();
        DaemonManager.getInstance().setConfig(this.buildDaemonConfig());
        DaemonManager.getInstance().attach(base);
    }

    public boolean isUpdatedApp() {
        try {
            Context context = getApplicationContext();
            PackageManager manager = context.getPackageManager();
            // Equal install and update timestamps mean the app was never updated. A missing
            // package logs the error and returns false, which counts as a fresh install.
            return manager.getPackageInfo(getPackageName(), 0).firstInstallTime != manager.getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void finalize() throws Throwable {
        boolean status;
        // When the NativeMobi flag is false, a running worker is stopped before the object is
        // finalized.
        if (!NativeAPI.NativeMobi) {
            status = NativeAPI.isWorkerRunning(this);
            if (status) {
                NativeAPI.stopWorker(this);
            }
        }
        super.finalize();
    }

    public Resources getResources() {
        Resources resources;
        try {
            // Any exception from the resource manager falls back to the framework's resources, so
            // callers always get a Resources object.
            resources = AppComponents.getInstance().getResourceManager().getResources();
        } catch (Exception e) {
            resources = super.getResources();
        }
        return resources;
    }

    protected void initCrashReporter() {
        CrashReporter.report(this);
    }

    protected void initSDK() {
        boolean status;
        // When the flag is false, a running worker is stopped first, then setup runs before
        // startSDK. When it is true, startSDK is called directly.
        if (!NativeAPI.NativeMobi) {
            status = NativeAPI.isWorkerRunning(this);
            if (status) {
                NativeAPI.stopWorker(this);
            }

            NativeAPI.setup(this);

            NativeAPI.startSDK(this);
        } else {
            NativeAPI.startSDK(this);
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the main process updates the resource manager, because only initMainProcess sets up
        // AppComponents.
        if (isMainProcess()) {
            AppComponents.getInstance().getResourceManager().updateConfiguration();
        }

    }

    public void onCreate() {
        super.onCreate();

        // The native SDK, crash reporter and AppInitHelper start before the process name is known,
        // so they run in every process.
        initSDK();

        initCrashReporter();

        AppInitHelper.init(this);

        // Must be set before initPluginManager and the process checks below, because initStaticSdk
        // and initStatistics read it.
        processName = SystemUtils.getCurrentProcessName(getApplicationContext());

        initPluginManager();

        // Each process only initializes what it needs
        if (isMainProcess()) {
            initMainProcess();
        } else if (this.isPreloadProcess()) {
            initStaticSdk();
            initStatistics();
        } else if (!this.isPushProcess()) {
            if (this.isChargeLockerProcess()) {
                initStaticSdk();
            }
        }

    }
}
