package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.AdActivity;
import com.elrevex.security.AdNewActivity;
import com.elrevex.security.R;
import com.elrevex.security.function.virusmonitor.view.NotificationClearReceiver;
import com.elrevex.security.function.virusmonitor.view.VirusDialogActivity;
import com.elrevex.security.scan.FullDiskScanActivity;
import com.elrevex.security.scan.FullDiskScanResultActivity;
import com.elrevex.security.scan.ScanResultActivity;
import com.elrevex.security.scan.result.IgnoreListActivity;
import com.elrevex.security.scan.result.PrivacyHistoryActivity;
import com.elrevex.security.scan.result.bean.VirusBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The eight jobs of the scan area, each from its real entry on data made here: packages in the
 * package manager, files on the external storage, rows of a browser provider, clipboard text, and
 * a threat list served by the loopback cloud-scan replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private Application app;
    private CloudScanServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetScanEngine();
        ScanMaster.getInstance().setStopped(false);
        AppComponents.getInstance().getSettings().setRealTimeProtectionEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        resetScanEngine();
    }

    /**
     * The scan engine's singletons outlive a test and keep its application and any scan still in
     * flight; each test starts with new ones.
     */
    private static void resetScanEngine() throws Exception {
        for (Class<?> type : new Class<?>[]{ScanMaster.class, JunkScanManager.class, MemoryScanner.class, AppCacheManager.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    // 1. Virus scan: the threat-list app comes back as a VirusBean, the clean one is stored as a
    // record; offline, the result screen shows the cloud-scan-failed card.
    @Test
    public void virusScanJudgesInstalledAppsInTheCloud() throws Exception {
        File bad = install("com.test.bad", "evil code");
        install("com.test.good", "fine code");
        serveThreats(FileHasher.computeMd5(bad) + "\t9\tTrojan.Test\tSends SMS|Reads contacts");

        final boolean[] done = new boolean[1];
        Object listener = new ScanListener(done);
        bus().register(listener);
        ScanMaster.getInstance().startScan(0);
        pump(() -> done[0]);

        VirusBean virus = (VirusBean) ScanMaster.getInstance().getResult(0);
        assertEquals("com.test.bad", virus.packageName);
        assertEquals("Trojan.Test", virus.virusName);
        assertEquals(9, virus.scanMode);
        assertEquals(Arrays.asList("Sends SMS", "Reads contacts"), Arrays.asList(virus.summary));
        HashMap<String, AppScanRecord> records = new HashMap<>();
        AppComponents.getInstance().getAppStore().loadSafeApps(records);
        assertTrue(records.containsKey("com.test.good"));
        assertFalse(records.containsKey("com.test.bad"));

        server.stop();
        server = null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ScanMaster.getInstance().setStopped(false);
        done[0] = false;
        ScanMaster.getInstance().startScan(0);
        pump(() -> done[0]);
        bus().unregister(listener);
        assertNull(ScanMaster.getInstance().getResult(0));

        Activity screen = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.btn_rescan));
    }

    // 1b. Virus scan: the cloud service gives no reply although the device is online, so the
    // apps are not scanned; the result screen must not call them clean.
    @Test
    public void virusScanWithoutCloudReplyIsNotClean() throws Exception {
        install("com.test.unscanned", "some code");
        serveThreats("");
        server.stop();
        server = null;

        final boolean[] done = new boolean[1];
        Object listener = new ScanListener(done);
        bus().register(listener);
        ScanMaster.getInstance().startScan(0);
        pump(() -> done[0]);
        bus().unregister(listener);

        assertNull(ScanMaster.getInstance().getResult(0));
        Activity screen = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.btn_rescan));
    }

    // 2. Result screen: uninstall asks the system to delete the app, ignore white-lists it, and
    // an empty list returns 11 and opens AdNewActivity.
    @Test
    public void resultScreenActsOnMalwareCards() throws Exception {
        install("com.test.bad", "evil code");
        install("com.test.bad2", "more evil");
        ScanMaster.getInstance().addResult(virus("com.test.bad"));
        ScanMaster.getInstance().addResult(virus("com.test.bad2"));
        Activity screen = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        ViewGroup cards = screen.findViewById(R.id.ll_card_container);

        cards.getChildAt(0).findViewById(R.id.btn_uninstall).performClick();
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.test.bad"), delete.getData());

        cards.getChildAt(1).findViewById(R.id.btn_ignore).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu).performClick();
        assertTrue(WhiteListStore.isInWhiteList(app, "com.test.bad2"));
        pump(() -> cards.getChildCount() == 1);

        ScanMaster.getInstance().setStopped(false);
        VirusBean none = new VirusBean();
        none.threatLevel = 2;
        ScanMaster.getInstance().addResult(none);
        Activity empty = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        assertEquals(11, shadowOf(empty).getResultCode());
        Intent next = shadowOf(empty).getNextStartedActivity();
        assertEquals(AdNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(empty.isFinishing());
    }

    // 3. Privacy scan counts history, searches and clipboard; the history screen cleans rows and
    // ignoring turns the search scan off.
    @Test
    public void privacyScanCountsAndCleans() {
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "my pin 1234"));

        ScanMaster.getInstance().startScan(1);
        pump(() -> ScanMaster.getInstance().getResult(3) != null);
        assertEquals(2, ((BrowserHistoryScanResult) ScanMaster.getInstance().getResult(1)).count);
        SearchHistoryScanResult search = (SearchHistoryScanResult) ScanMaster.getInstance().getResult(2);
        assertEquals(1, search.count);
        assertEquals("cheap flights", search.content);
        assertEquals(Arrays.asList("my pin 1234"), ((ClipboardScanResult) ScanMaster.getInstance().getResult(3)).items);
        // a stage's time is kept under that stage: the summary reads virus;privacy;junk+memory
        ScanMaster.getInstance().setScanTime(1, 7);
        assertTrue(ScanMaster.getInstance().getTimesSummary().matches("\\d+;7;\\d+"));

        Intent browser = new Intent(app, PrivacyHistoryActivity.class).putExtra("is_browser", true);
        Activity history = Robolectric.buildActivity(PrivacyHistoryActivity.class, browser).setup().get();
        assertEquals(2, ((ListView) history.findViewById(R.id.lv_history)).getAdapter().getCount());
        history.findViewById(R.id.btn_clean).performClick();
        pump(history::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertEquals(0, BrowserProvider.visited());

        Intent searches = new Intent(app, PrivacyHistoryActivity.class).putExtra("is_browser", false);
        Activity ignore = Robolectric.buildActivity(PrivacyHistoryActivity.class, searches).setup().get();
        ignore.findViewById(R.id.btn_ignore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertFalse(AppComponents.getInstance().getSettings().isSearchHistoryEnabled());
        assertTrue(ignore.isFinishing());
    }

    // 3b. Cleaning the history of the stock browser and of Chrome keeps a visited bookmark.
    @Test
    public void historyCleanKeepsVisitedBookmarks() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        Robolectric.setupContentProvider(BrowserProvider.class, "com.android.chrome.browser");
        install("com.android.chrome", "chrome");
        BrowserProvider.BOOKMARKS.add(new Object[]{"Visited bookmark", "http://kept.test/", 2, 1});

        Intent browser = new Intent(app, PrivacyHistoryActivity.class).putExtra("is_browser", true);
        Activity history = Robolectric.buildActivity(PrivacyHistoryActivity.class, browser).setup().get();
        history.findViewById(R.id.btn_clean).performClick();
        pump(history::isFinishing);
        assertTrue(BrowserProvider.BOOKMARKS.stream().anyMatch(row -> "Visited bookmark".equals(row[0])));
    }

    // 4. Junk scan sums the ad folders, leaving out the ignored one; the junk card's dialog deletes them
    // and ends the running app; afterwards the boost window makes the memory scan empty.
    @Test
    public void junkAndMemoryScanAndClean() throws Exception {
        pump(CleanStage.AD::isDone);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File ads = new File(root, "adcache/banners");
        ads.mkdirs();
        write(new File(ads, "a.img"), 1000);
        write(new File(root, "adcache/b.img"), 500);
        addAdFolder("1", "/adcache");
        addAdFolder("2", "/nofolder");
        new File(root, "adignored").mkdirs();
        write(new File(root, "adignored/c.img"), 700);
        addAdFolder("3", "/adignored");
        ContentValues ignored = new ContentValues();
        ignored.put("title", "Ignored ads");
        ignored.put("path", "/adignored");
        assertTrue(AppComponents.getInstance().getAppStore().insert("ignore_ad_table", ignored));
        CleanAdManager.getInstance(app).refreshAds();
        pump(CleanStage.AD::isDone);

        install("com.test.mem", "app");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.test.mem", 4242, new String[]{"com.test.mem"});
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(process));

        ScanMaster.getInstance().startScan(2);
        pump(() -> ScanMaster.getInstance().getProcessResult().adJunkSize > 0);
        assertEquals(1500, ScanMaster.getInstance().getProcessResult().adJunkSize);
        ScanMaster.getInstance().startScan(3);
        pump(() -> ScanMaster.getInstance().getProcessResult().count > 0);
        ScanMaster.getInstance().getProcessResult().memoryJunkSize = 4096;
        VirusBean none = new VirusBean();
        ScanMaster.getInstance().addResult(none);

        Activity screen = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        ViewGroup cards = screen.findViewById(R.id.ll_card_container);
        View junkCard = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = cards.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().contains("junk")) {
                junkCard = cards.getChildAt(i);
            }
        }
        junkCard.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        pump(screen::isFinishing);
        assertFalse(new File(root, "adcache").exists());
        assertEquals("com.test.mem", shadowOf(am).getBackgroundPackage());
        assertTrue(new File(root, "adignored/c.img").exists());

        ScanMaster.getInstance().startScan(3);
        assertEquals(0, ScanMaster.getInstance().getProcessResult().count);
    }

    // 4b. A junk scan of ad folders holding more than 2 GB keeps the whole size, in the event and
    // in the stored result.
    @Test
    public void junkScanAboveTwoGigabytesKeepsTheSize() throws Exception {
        pump(CleanStage.AD::isDone);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ads = new File(Environment.getExternalStorageDirectory(), "bigads");
        ads.mkdirs();
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(ads, "video.tmp"), "rw")) {
            big.setLength(3000000000L);   // sparse: takes no room on disk
        }
        // a new id: the ad-folder database outlives a test
        addAdFolder("4", "/bigads");
        CleanAdManager.getInstance(app).refreshAds();
        pump(CleanStage.AD::isDone);

        final long[] posted = {-1};
        Object listener = new Object() {
            public void onEventMainThread(ScanEvent event) {
                if (event.getType() == 2) {
                    posted[0] = event.getCount();
                }
            }
        };
        bus().register(listener);
        ScanMaster.getInstance().startScan(2);
        pump(() -> posted[0] != -1);
        bus().unregister(listener);
        assertEquals(3000000000L, posted[0]);
        assertEquals(3000000000L, ScanMaster.getInstance().getProcessResult().adJunkSize);
    }

    // 5. Deep scan walks the storage for APKs, opens the result screen for the threat, and Remove
    // deletes the APK file.
    @Test
    public void deepScanFindsAndRemovesApks() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File evil = new File(root, "Download/evil.apk");
        File ok = new File(root, "Documents/old/ok.apk");
        archive(evil, "com.apk.evil");
        archive(ok, "com.apk.ok");
        serveThreats("com.apk.evil\t10\tAndroid.Dropper\tInstalls other apps");

        Activity scan = Robolectric.buildActivity(FullDiskScanActivity.class).setup().get();
        pump(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(FullDiskScanResultActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        List pending = ScanMaster.getInstance().getPending();
        assertEquals(1, pending.size());
        assertEquals(evil.getPath(), ((VirusBean) pending.get(0)).threatDescription);

        Activity result = Robolectric.buildActivity(FullDiskScanResultActivity.class).setup().get();
        ViewGroup cards = result.findViewById(R.id.ll_card_container);
        cards.getChildAt(0).findViewById(R.id.btn_uninstall).performClick();
        assertFalse(evil.exists());
        assertTrue(ok.exists());
        pump(() -> shadowOf(result).peekNextStartedActivity() != null);
        assertEquals(AdActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    // 5b. A deep scan whose cloud request gets no reply while online is not a clean result: the
    // result screen opens with the rescan card.
    @Test
    public void deepScanWithoutCloudReplyIsNotReportedClean() throws Exception {
        archive(new File(Environment.getExternalStorageDirectory(), "Download/unchecked.apk"), "com.apk.unchecked");
        app.getSharedPreferences("cloud_scan", Context.MODE_PRIVATE).edit().putString("server_url", "").commit();

        Activity scan = Robolectric.buildActivity(FullDiskScanActivity.class).setup().get();
        pump(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(FullDiskScanResultActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        Activity result = Robolectric.buildActivity(FullDiskScanResultActivity.class).setup().get();
        assertNotNull(result.findViewById(R.id.btn_rescan));
    }

    // 5c. Back once the deep scan has ended: no result screen opens after the user left.
    @Test
    public void deepScanLeftAfterItsEndOpensNothing() throws Exception {
        archive(new File(Environment.getExternalStorageDirectory(), "Download/evil.apk"), "com.apk.evil");
        serveThreats("com.apk.evil\t10\tAndroid.Dropper\tInstalls other apps");
        ActivityController<FullDiskScanActivity> controller = Robolectric.buildActivity(FullDiskScanActivity.class).create();
        Object user = new Object() {
            // registered after the screen, so this runs right after the screen took the scan's end
            public void onEventMainThread(ScanProgressEvent event) {
                if (event.type == 4) {
                    controller.get().onBackPressed();
                    controller.pause().stop().destroy();
                }
            }
        };
        bus().register(user);
        controller.start().postCreate(null).resume();
        pump(() -> controller.get().isDestroyed());
        bus().unregister(user);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    // 6. Ignore list: lists the white-listed app, delete takes it off, and the hint shows.
    @Test
    public void ignoreListDeletesEntries() throws Exception {
        install("com.test.ign", "x");
        WhiteListStore.addToWhiteList(app, virus("com.test.ign"));
        Activity screen = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_apps);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_hint).getVisibility());

        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.btn_delete).performClick();
        assertFalse(WhiteListStore.isInWhiteList(app, "com.test.ign"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_hint).getVisibility());
    }

    // 7. Install monitor: a new app in the threat list raises the virus dialog and notification, a
    // clean one the safe notification; clearing reaches NotificationClearReceiver.
    @Test
    public void installMonitorWarnsAboutNewApps() throws Exception {
        install("com.test.newbad", "payload");
        install("com.test.newgood", "harmless");
        serveThreats("com.test.newbad\t8\tSpy.Agent\tUploads photos");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the monitor is a singleton: the one of an earlier test talks to that test's application
        java.lang.reflect.Field instance = VirusNotifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VirusNotifier.getInstance();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.newbad")));
        pump(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(VirusDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Spy.Agent", ((VirusBean) dialog.getParcelableExtra("extra_virus_info")).virusName);
        Activity host = Robolectric.buildActivity(VirusDialogActivity.class, dialog).setup().get();
        assertFalse(host.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.newgood")));
        pump(() -> shadowOf(nm).getNotification(100) != null);
        List<Notification> shown = new ArrayList<>(shadowOf(nm).getAllNotifications());
        assertTrue(shown.size() >= 2);
        for (Notification n : shown) {
            if (n.deleteIntent != null) {
                Intent clear = shadowOf(n.deleteIntent).getSavedIntent();
                assertEquals(NotificationClearReceiver.class.getName(), clear.getComponent().getClassName());
            }
        }
        shadowOf(nm).getNotification(100).deleteIntent.send();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent cleared = sent.get(sent.size() - 1);
        assertEquals(0, cleared.getIntExtra("notification_key_type", -1));
        assertNull(cleared.getParcelableExtra("virus"));
    }

    // 8. Scheduled privacy scan: once registered, the alarm starts a privacy scan.
    @Test
    public void privacyAlarmStartsPrivacyScan() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        PrivacyAlarmManager.instance = null; // the singleton of an earlier test holds its application
        PrivacyAlarmManager.getInstance().register();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        shadowOf(alarms).fireAlarm(privacyAlarm(alarms));
        pump(() -> ScanMaster.getInstance().getResult(1) != null);
        assertEquals(2, ((BrowserHistoryScanResult) ScanMaster.getInstance().getResult(1)).count);
        assertNotNull(privacyAlarm(alarms));
        PrivacyAlarmManager.getInstance().unregister();
    }

    private static ShadowAlarmManager.ScheduledAlarm privacyAlarm(AlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && "com.elrevex.security.alarm.privacy".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found = alarm;
            }
        }
        return found;
    }

    /** Receives the end of the virus scan from the app's event bus. */
    public static class ScanListener {
        private final boolean[] done;

        ScanListener(boolean[] done) {
            this.done = done;
        }

        public void onEventMainThread(ScanEvent event) {
            if (event.getType() == 0) {
                done[0] = true;
            }
        }
    }

    /** The stock browser's provider: two visited pages, one bookmark-only page, one search. */
    public static class BrowserProvider extends ContentProvider {
        private static final List<Object[]> BOOKMARKS = new ArrayList<>();

        static int visited() {
            int n = 0;
            for (Object[] row : BOOKMARKS) {
                n += ((Integer) row[2]) > 0 ? 1 : 0;
            }
            return n;
        }

        @Override
        public boolean onCreate() {
            BOOKMARKS.clear();
            BOOKMARKS.add(new Object[]{"News - Daily", "http://news.test/", 3, 0});
            BOOKMARKS.add(new Object[]{"Bank", "http://bank.test/", 1, 0});
            BOOKMARKS.add(new Object[]{"Saved", "http://saved.test/", 0, 1});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getPath().contains("searches")) {
                MatrixCursor c = new MatrixCursor(new String[]{"search", "url"});
                c.addRow(new Object[]{"cheap flights", "http://search.test/?q=cheap+flights"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"title", "url", "visits", "bookmark"});
            for (Object[] row : BOOKMARKS) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            int before = BOOKMARKS.size();
            BOOKMARKS.removeIf(row -> matches(row, where, args));
            return before - BOOKMARKS.size();
        }

        /** Reads the cleaner's "bookmark = ?" and "visits > ?" terms and their "and". */
        private static boolean matches(Object[] row, String where, String[] args) {
            String[] terms = where.split(" and ");
            for (int i = 0; i < terms.length; i++) {
                int value = (Integer) row[terms[i].startsWith("visits") ? 2 : 3];
                int arg = Integer.parseInt(args[i]);
                if (terms[i].contains(">") ? value <= arg : value != arg) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private static EventDispatcher bus() {
        return com.elrevex.security.application.SecurityApplication.getEventBus();
    }

    /** Runs the main looper (and time) until the condition holds, for up to 20 s. */
    private static void pump(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private File install(String pkg, String content) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        write(apk, content.getBytes("UTF-8"));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.firstInstallTime = 1000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    private void archive(File apk, String pkg) throws Exception {
        apk.getParentFile().mkdirs();
        write(apk, pkg.getBytes("UTF-8"));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    private void serveThreats(String lines) throws Exception {
        ScanConfig config = new ScanConfig(app, R.raw.cloudscanconfig);
        config.getThreatListFile().getParentFile().mkdirs();
        write(config.getThreatListFile(), ("# key\tlevel\tname\tsummary\n" + lines + "\n").getBytes("UTF-8"));
        server = new CloudScanServer(config.getThreatListFile());
        app.getSharedPreferences("cloud_scan", Context.MODE_PRIVATE).edit().putString("server_url", server.start()).commit();
    }

    /** Stores an ad folder (relative to a storage root) the way the ad database holds it. */
    private void addAdFolder(String id, String path) throws Exception {
        AdPathStore cache = AdPathStore.getInstance(app);
        java.lang.reflect.Field iv = AdPathStore.class.getDeclaredField("ivBytes");
        iv.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cache.getKey(), "AES"), new IvParameterSpec((byte[]) iv.get(null)));
        ContentValues row = new ContentValues();
        row.put("ad_id", id);
        row.put("path", cipher.doFinal(path.getBytes("UTF-8")));
        assertTrue(cache.insert("ad_path_table", row));
    }

    private static VirusBean virus(String pkg) {
        VirusBean bean = new VirusBean();
        bean.packageName = pkg;
        bean.appName = pkg;
        bean.virusName = "Trojan.Test";
        bean.scanMode = 9;
        bean.summary = new String[]{"Sends SMS"};
        return bean;
    }

    private static void write(File file, int size) throws Exception {
        write(file, new byte[size]);
    }

    private static void write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
