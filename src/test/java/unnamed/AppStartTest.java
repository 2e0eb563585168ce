package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.notification.NotificationGuideActivity;
import com.elrevex.security.service.DaemonHelperService;
import com.elrevex.security.service.GuardService;
import com.elrevex.security.wifi.WifiScanActivity;
import com.evrotia.commerce.daemon.BootCompleteReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app start: SecurityApplication in each process, GuardService's commands, boot and
 * keep-alive, crash reporting and statistics, each from the start Robolectric makes of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ProcessThatEndsThread.class)
public class AppStartTest {
    private static final String MAIN = "com.elrevex.security";

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Class names of the services started since the last call. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private void setProcess(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = android.os.Process.myPid();
        info.pkgList = new String[]{MAIN};
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }

    private String lastStatisticProcess() {
        Cursor cursor = app().getContentResolver().query(
                Uri.parse("content://com.elrevex.security.staticsdkprovider/records"), null, null, null, "_id DESC");
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow("process"));
        } finally {
            cursor.close();
        }
    }

    // Job 1: the main process start runs every step and registers what it starts.
    @Test
    public void mainProcessStartRunsEveryStep() {
        Application app = app();
        assertTrue(app instanceof SecurityApplication);
        assertTrue(SecurityApplication.isMainProcess());
        List<String> services = startedServices();
        assertTrue(services.contains(GuardService.class.getName()));
        assertTrue(services.contains(DaemonHelperService.class.getName()));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(SecurityApplication.getRequestQueue());
        assertTrue(AppComponents.getInstance().isReady());
        assertTrue(Prefs.open(app).getLong("key_first_start_app_time", 0L) > 0L);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompleteReceiver.class)));
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            for (int i = 0; i < wrapper.getIntentFilter().countActions(); i++) {
                actions.add(wrapper.getIntentFilter().getAction(i));
            }
        }
        assertTrue(actions.contains(Intent.ACTION_SCREEN_ON));
        assertTrue(actions.contains("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(actions.contains("alarm_manager_statistics_59"));
    }

    // Job 2: in the other processes onCreate runs only that process's branch.
    @Test
    public void otherProcessesRunOnlyTheirBranch() {
        startedServices();
        String[][] cases = {
                {MAIN + ":pushservice", MAIN},
                {MAIN + ":DaemonHelperService", MAIN},
                {MAIN + ":com.evrotia.commerce.service.IntelligentPreloadService", null},
                {MAIN + ":com.evrotia.commerce.chargelocker", null},
        };
        for (String[] process : cases) {
            setProcess(process[0]);
            app().onCreate();
            assertFalse(SecurityApplication.isMainProcess());
            assertTrue(startedServices().isEmpty());
            // Only the preload and charge-locker branches set up the statistics SDK for their
            // process; records made afterwards carry that process name.
            StatisticManager.getInstance(app()).upload(101, 459, process[0], null);
            assertEquals(process[1] != null ? process[1] : process[0], lastStatisticProcess());
        }
    }

    // Job 3: GuardService commands with visible results.
    @Test
    public void guardServiceCommands() {
        GuardService service = Robolectric.buildService(GuardService.class).create().get();
        Application app = app();

        service.onStartCommand(TransitHelper.buildServiceIntent(app, "WifiScanActivity", 0, null, null), 0, 1);
        assertEquals(WifiScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final AtomicInteger ticks = new AtomicInteger();
        Object tickListener = new Object() {
            public void onEvent(FrontAppTickEvent event) {
                ticks.incrementAndGet();
            }
        };
        SecurityApplication.getEventBus().register(tickListener);
        service.onStartCommand(GuardService.newCommandIntent(app, 5, null), 0, 2);
        for (int i = 0; i < 50 && ticks.get() == 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
            sleep(20);
        }
        SecurityApplication.getEventBus().unregister(tickListener);
        assertTrue(ticks.get() > 0);

        // 8 starts the notification-access watch, 9 stops it: access turned on later opens nothing.
        service.onStartCommand(GuardService.newCommandIntent(app, 8, null), 0, 3);
        service.onStartCommand(GuardService.newCommandIntent(app, 9, null), 0, 4);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                MAIN + "/" + MAIN + ".service.NotificationService");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        service.onStartCommand(GuardService.newCommandIntent(app, 8, null), 0, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NotificationGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppComponents.getInstance().getSettings().setOngoingNotificationEnabled(true);
        service.onStartCommand(GuardService.newCommandIntent(app, 10, null), 0, 6);
        assertNotNull(shadowOf(manager).getNotification(StatusBarHelper.NOTIFICATION_ID));
        manager.cancel(StatusBarHelper.NOTIFICATION_ID);
        service.onStartCommand(GuardService.newCommandIntent(app, 11, null), 0, 7);
        assertNotNull(shadowOf(manager).getNotification(StatusBarHelper.NOTIFICATION_ID));
        AppComponents.getInstance().getSettings().setOngoingNotificationEnabled(false);
        service.onStartCommand(GuardService.newCommandIntent(app, 10, null), 0, 8);
        assertNull(shadowOf(manager).getNotification(StatusBarHelper.NOTIFICATION_ID));
    }

    // Job 4: BOOT_COMPLETED starts the daemon's services; each daemon process starts its partner.
    @Test
    public void bootAndKeepAlive() throws Exception {
        Application app = app();
        startedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> services = startedServices();
        assertTrue(services.contains(GuardService.class.getName()));
        assertTrue(services.contains(DaemonHelperService.class.getName()));

        // A new start of the app in the helper process starts GuardService, its partner.
        setProcess(MAIN + ":DaemonHelperService");
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(new SecurityApplication(), app.getBaseContext());
        assertEquals(Collections.singletonList(GuardService.class.getName()), startedServices());
    }

    // Job 5: an uncaught exception is written as a crash report and raises its notification.
    @Test
    public void uncaughtExceptionWritesCrashReport() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("start test crash");
            }
        });
        thread.start();
        thread.join(10000);
        boolean written = false;
        for (File report : new File(ReportConfig.getInstance().crashLogDir).listFiles()) {
            written |= FileUtils.readFileToString(report).contains("start test crash");
        }
        assertTrue(written);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(CrashHandler.CRASH_NOTIFICATION_ID));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // Job 6: a statistics event from a screen reaches the statistics server replacement, and so
    // does one made before the user joined the experience program.
    @Test
    public void screenStatisticReachesServer() throws Exception {
        StatisticServer server = new StatisticServer();
        String url = server.start();
        try {
            Application app = app();
            app.getSharedPreferences("statistic_sdk", Context.MODE_PRIVATE).edit().putString("server_url", url).commit();
            StatisticsReporter.reportOperation("before_consent_cli");
            ConsentHelper.agreePrivacy();
            ConsentHelper.setJoinUep(true);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    MAIN + "/" + MAIN + ".service.NotificationService");
            Robolectric.buildActivity(NotificationGuideActivity.class).setup();
            JSONObject found = null;
            boolean before = false;
            for (int i = 0; i < 100 && (found == null || !before); i++) {
                for (JSONObject record : server.getRecords()) {
                    if (record.optString("content").contains("notice_aut_click")) {
                        found = record;
                    }
                    before |= record.optString("content").contains("before_consent_cli");
                }
                sleep(50);
            }
            assertNotNull(found);
            assertTrue(before);
            assertEquals("101", found.getString("type"));
            assertEquals(MAIN, found.getString("process"));
        } finally {
            server.stop();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On a device killProcess never returns; here it ends the crashing thread instead, so the
     * CrashHandler's System.exit after it is not reached.
     */
    @Implements(android.os.Process.class)
    public static class ProcessThatEndsThread extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            ShadowProcess.killProcess(pid);
            throw new ThreadDeath();
        }
    }
}
