package unnamed;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.elrevex.security.application.SecurityApplication;

/**
 * Registry of the app-wide components of the main process: config and preferences
 * (ConfigManager), settings (AppSettings), the database (AppStore), the language manager with the
 * resources it translates, and device information. init creates them, setup starts them, bridges
 * the screen and package broadcasts onto the event bus and then posts ComponentsReadyEvent.
 */
public class AppComponents {
    /**
     * How long after setup the app counts as still launching; work that competes with the launch
     * (such as opening the camera) waits during it.
     */
    private static final long LAUNCH_PERIOD_MS = 10000L;

    private static AppComponents instance;

    private final Context context;
    private final ConfigManager configManager;
    private final AppStore appStore;
    private final AppSettings settings;
    private final LanguageManager languageManager;
    private final ResourceManager resourceManager;
    private final DeviceInfo deviceInfo;
    private CleanConfig cleanConfig;
    private volatile boolean ready;
    private long setupTime;

    private AppComponents(Context context) {
        this.context = context.getApplicationContext();
        this.configManager = new ConfigManager(this.context);
        this.appStore = new AppStore(this.context);
        this.settings = new AppSettings(this.appStore);
        this.languageManager = new LanguageManager(this.context);
        this.resourceManager = new ResourceManager();
        this.deviceInfo = new DeviceInfo();
    }

    public static void init(Context context) {
        instance = new AppComponents(context);
    }

    /**
     * Null until init has run, which happens in the main process only.
     */
    public static AppComponents getInstance() {
        return instance;
    }

    /**
     * Loads every component (the components load their state in onStop), starts them, which posts
     * their ready events, registers the broadcast bridges and posts ComponentsReadyEvent.
     */
    public void setup() {
        StartStopController[] components = {configManager, languageManager};
        for (StartStopController component : components) {
            component.stop();
            component.start();
        }
        registerBroadcastBridges();
        setupTime = SystemClock.elapsedRealtime();
        ready = true;
        SecurityApplication.postEvent(new ComponentsReadyEvent());
    }

    public boolean isReady() {
        return ready;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public AppStore getAppStore() {
        return appStore;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public AppCacheManager getAppCacheManager() {
        return AppCacheManager.getInstance(context);
    }

    public synchronized CleanConfig getCleanConfig() {
        if (cleanConfig == null) {
            cleanConfig = new CleanConfig(context);
        }
        return cleanConfig;
    }

    /**
     * Screen on/off becomes FlagEvent; installs and uninstalls (updates excluded) become
     * PackageAddedEvent and PackageRemovedEvent.
     */
    private void registerBroadcastBridges() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                SecurityApplication.postEvent(new FlagEvent(Intent.ACTION_SCREEN_ON.equals(intent.getAction())));
            }
        }, screenFilter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                String packageName = data.getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    SecurityApplication.postEvent(new PackageAddedEvent(packageName));
                } else {
                    SecurityApplication.postEvent(new PackageRemovedEvent(packageName));
                }
            }
        }, packageFilter);
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The resources every screen reads: the language manager's, which look up the downloaded
     * language pack first.
     */
    public class ResourceManager {
        public Resources getResources() {
            return languageManager.getLanguageResources();
        }

        /**
         * Re-applies the current language after a system configuration change.
         */
        public void updateConfiguration() {
            languageManager.reapplyCurrent();
        }
    }

    public class DeviceInfo {
        /**
         * Total RAM in KB.
         */
        public long getTotalMemory() {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem / 1024L;
        }

        public boolean isNotificationEnabled() {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || nm.areNotificationsEnabled();
        }

        /**
         * True while the app is still launching (the first seconds after setup).
         */
        public boolean needsCameraDelay() {
            return SystemClock.elapsedRealtime() - setupTime < LAUNCH_PERIOD_MS;
        }
    }
}
