package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The shared base: event bus threads, the base screen's language refresh and page
 * event, settings and config kept across instances, and the app database.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedBaseTest {

    static class Ping {
    }

    static class Other {
    }

    /** Records the thread each handler ran on. */
    public static class ThreadRecorder {
        final CountDownLatch background = new CountDownLatch(1);
        volatile Thread posting, main, backgroundThread;
        volatile int calls;

        public void onEvent(Ping p) {
            posting = Thread.currentThread();
            calls++;
        }

        public void onEventMainThread(Ping p) {
            main = Thread.currentThread();
            calls++;
        }

        public void onEventBackgroundThread(Ping p) {
            backgroundThread = Thread.currentThread();
            calls++;
            background.countDown();
        }
    }

    /** A screen on BaseActivity that counts its refreshes. */
    public static class CountingScreen extends BaseActivity {
        int refreshes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new android.view.View(this));
        }

        @Override
        protected void refresh() {
            refreshes++;
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the worker thread has run everything posted to it so far. */
    private static void drainWorker() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SecurityApplication.postToWorker(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void eventReachesEachHandlerOnItsThreadUntilUnregistered() throws Exception {
        EventDispatcher bus = SecurityApplication.getEventBus();
        ThreadRecorder recorder = new ThreadRecorder();
        bus.register(recorder);
        assertTrue(bus.isRegistered(recorder));

        bus.post(new Ping());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.background.await(5, TimeUnit.SECONDS));
        Thread mainThread = Looper.getMainLooper().getThread();
        assertSame(Thread.currentThread(), recorder.posting);
        assertSame(mainThread, recorder.main);
        assertNotSame(mainThread, recorder.backgroundThread);

        // Posted from another thread, the main-thread handler still runs on the main looper.
        recorder.main = null;
        Thread poster = new Thread(new Runnable() {
            public void run() {
                SecurityApplication.postEvent(new Ping());
            }
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(mainThread, recorder.main);

        bus.unregister(recorder);
        assertFalse(bus.isRegistered(recorder));
        int calls = recorder.calls;
        bus.post(new Ping());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(calls, recorder.calls);
    }

    @Test
    public void subscriberGetsOnlyItsTypedEvents() {
        final List<Object> got = new ArrayList<>();
        // The form the callers use: a typed handler plus the generic one that casts.
        EventSubscriber subscriber = new EventSubscriber() {
            public void onEventMainThread(Ping ping) {
                got.add(ping);
            }

            @Override
            public void onEventMainThread(Object event) {
                onEventMainThread((Ping) event);
            }
        };
        SecurityApplication.getEventBus().register(subscriber);
        SecurityApplication.postEvent(new Other());
        Ping ping = new Ping();
        SecurityApplication.postEvent(ping);
        SecurityApplication.getEventBus().unregister(subscriber);
        assertEquals(1, got.size());
        assertSame(ping, got.get(0));
    }

    @Test
    public void baseScreenRefreshesOnLanguageChangeAndReportsItsPage() {
        final List<String> pages = new ArrayList<>();
        EventSubscriber<PageShowEvent> pageListener = new EventSubscriber<PageShowEvent>() {
            @Override
            public void onEventMainThread(PageShowEvent event) {
                pages.add(event.getPageName());
            }
        };
        SecurityApplication.getEventBus().register(pageListener);
        ActivityController<CountingScreen> controller = Robolectric.buildActivity(CountingScreen.class).setup();
        CountingScreen screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages.contains("CountingScreen"));

        SecurityApplication.postEvent(new StringHolder("de_DE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.refreshes);

        controller.pause().stop().destroy();
        SecurityApplication.postEvent(new StringHolder("en_US"));
        assertEquals(1, screen.refreshes);
        SecurityApplication.getEventBus().unregister(pageListener);
    }

    @Test
    public void settingsAndConfigSurviveNewInstances() throws Exception {
        AppComponents components = AppComponents.getInstance();
        components.getSettings().setRealTimeProtectionEnabled(true);
        components.getSettings().saveLanguage("de_DE");
        components.getConfigManager().putString("key_buy_user_channel", "fb");
        AppConfig.getInstance().resetScanResult();
        AppConfig.getInstance().setVirusCount(2);
        drainWorker();

        AppComponents.init(context());
        AppConfig.init(context());
        AppComponents fresh = AppComponents.getInstance();

        assertNotSame(components, fresh);
        assertTrue(fresh.getSettings().isRealTimeProtectionEnabled());
        assertEquals("de_DE", fresh.getSettings().getSavedLanguage());
        assertEquals("fb", fresh.getConfigManager().getString("key_buy_user_channel", null));
        assertEquals(2, AppConfig.getInstance().getSecurityLevel());
        assertEquals(2, AppConfig.getInstance().getDangerCount());
    }

    @Test
    public void securityLevelFollowsTheScanResult() {
        AppConfig config = AppConfig.getInstance();
        config.resetScanResult();
        assertEquals(0, config.getSecurityLevel());
        config.setJunkSize(1024L);
        assertEquals(1, config.getSecurityLevel());
        config.setJunkCardState(1);
        assertEquals(0, config.getSecurityLevel());
        config.setPrivacyCount(3);
        config.setPrivacyLevel(1);
        assertEquals(1, config.getSecurityLevel());
        config.setVirusCount(1);
        assertEquals(2, config.getSecurityLevel());
        assertEquals(2, config.getDangerCount());
    }

    @Test
    public void databaseHoldsEveryStoreTableAndRowsRoundTrip() throws Exception {
        AppStore store = new AppStore(context());
        Set<String> tables = new HashSet<>();
        SQLiteDatabase db = new AppDatabase(context()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        String[] used = {"settings", "scanned_wifi_table", "safeapp_table", "ignore_list_table",
                "fulldiskapp_table", "notification_apps", "permission_table", "purchase_table",
                "sku_table", "applock_locker", "applock_secure"};
        for (String table : used) {
            assertTrue(table, tables.contains(table));
        }

        assertFalse(store.isWifiScanned("home", 3));
        store.saveScannedWifi("home", 3, true);
        assertTrue(store.isWifiScanned("home", 3));
        assertFalse(store.isWifiScanned("home", 4));

        store.saveSetting("update", "1");
        drainWorker();
        store.saveSetting("update", "2");
        drainWorker();
        assertEquals("2", store.getSetting("update"));

        List<String> apps = new ArrayList<>();
        apps.add("com.example.a");
        store.replacePermissions(apps);
        assertEquals(apps, store.getPermissions());
    }
}
