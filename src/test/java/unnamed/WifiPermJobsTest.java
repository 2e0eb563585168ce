package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.notification.NotificationAppBean;
import com.elrevex.security.notification.NotificationGuideActivity;
import com.elrevex.security.notification.NotificationManagerActivity;
import com.elrevex.security.scan.permission.PermissionDetailActivity;
import com.elrevex.security.scan.permission.PermissionListActivity;
import com.elrevex.security.scan.permission.PermissionScanActivity;
import com.elrevex.security.scan.permission.bean.AppBean;
import com.elrevex.security.service.NotificationService;
import com.elrevex.security.wifi.WifiScanActivity;
import com.elrevex.security.wifi.WifiScanResultActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi and permission jobs: Wi-Fi check and monitor, permission scan, notification manager.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiPermJobsTest {
    private Application app;
    private HttpServer portal;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests but gives each test a new application.
        for (Class<?> singleton : new Class<?>[]{WifiMonitor.class, LanDeviceScanner.class, SensitiveAppManager.class,
                PermissionInfoLoader.class, NotificationAppManager.class, PrivacyNotificationManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        if (portal != null) {
            portal.stop(0);
        }
    }

    // ---- helpers ----

    /** A loopback captive-portal probe target answering every request with the given status. */
    private void startPortal(final int status) throws Exception {
        portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            if (status == 302) {
                exchange.getResponseHeaders().add("Location", "http://login.portal/");
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        portal.start();
        AppComponents.getInstance().getConfigManager().putString("portal_probe_url",
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + portal.getAddress().getPort() + "/generate_204");
    }

    private void connectWifi(String ssid, boolean open, int rssi) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(open ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
        int networkId = wm.addNetwork(config);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:" + (10 + ssid.length()));
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
        setWifiState(NetworkInfo.State.CONNECTED);
    }

    private NetworkInfo setWifiState(NetworkInfo.State state) {
        NetworkInfo ni = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        return ni;
    }

    /** Runs the main looper (and real background work) until an activity is started. */
    private Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private ListView waitForList(Activity activity, int count) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.lv_container);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() >= count) {
                return list;
            }
            Thread.sleep(10);
        }
        return list;
    }

    private void installApp(String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- job 1: Wi-Fi check ----

    @Test
    public void wifiCheckFindsOpenNetworkAndWeakSignal() throws Exception {
        startPortal(204);
        connectWifi("CoffeeShop", true, -90);

        Robolectric.buildActivity(WifiScanActivity.class).setup();
        Intent result = waitForStartedActivity();

        assertNotNull(result);
        assertEquals(WifiScanResultActivity.class.getName(), className(result));
        assertEquals(8 | 16, result.getIntExtra("wifi-problems", 0));
        assertEquals("CoffeeShop", result.getStringExtra("wifi-name"));
        // The scanned network is stored as not secure.
        int networkId = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getNetworkId();
        assertTrue(AppComponents.getInstance().getAppStore().isWifiScanned("\"CoffeeShop\"", networkId));

        Activity screen = Robolectric.buildActivity(WifiScanResultActivity.class, result).setup().get();
        assertEquals(app.getString(R.string.wifi_scanning_result_title_no_encryption), text(screen, R.id.tv_issues_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifi_security_container).getVisibility());
    }

    @Test
    public void wifiCheckWithoutConnectionReportsNotConnected() throws Exception {
        setWifiState(NetworkInfo.State.DISCONNECTED);

        Robolectric.buildActivity(WifiScanActivity.class).setup();
        Intent result = waitForStartedActivity();

        assertEquals(WifiScanResultActivity.class.getName(), className(result));
        assertEquals(1, result.getIntExtra("wifi-problems", 0));
        assertNull(result.getStringExtra("wifi-name"));
        Activity screen = Robolectric.buildActivity(WifiScanResultActivity.class, result).setup().get();
        assertEquals(app.getString(R.string.wifi_scanning_result_title_no_wifi), text(screen, R.id.tv_issues_title));
    }

    @Test
    public void wifiCheckTreatsProbeRedirectAsCaptivePortal() throws Exception {
        startPortal(302);
        connectWifi("Hotel", false, -40);

        Robolectric.buildActivity(WifiScanActivity.class).setup();
        Intent result = waitForStartedActivity();

        // A redirect is a portal (2), which also means no free internet (4).
        assertEquals(2 | 4, result.getIntExtra("wifi-problems", 0));
        assertTrue(WifiMonitor.getInstance().hasRisk());
    }

    // ---- job 2: result action ----

    @Test
    public void resultButtonOpensWifiSettingsOrRescansAnotherNetwork() {
        connectWifi("Home", false, -40);
        Intent intent = new Intent(app, WifiScanResultActivity.class)
                .putExtra("wifi-problems", 16).putExtra("wifi-name", "Home");
        Activity same = Robolectric.buildActivity(WifiScanResultActivity.class, intent).setup().get();
        same.findViewById(R.id.btn_action).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        connectWifi("Office", false, -40);
        Activity changed = Robolectric.buildActivity(WifiScanResultActivity.class, intent).setup().get();
        changed.findViewById(R.id.btn_action).performClick();
        assertEquals(WifiScanActivity.class.getName(), className(shadowOf(app).getNextStartedActivity()));
        assertTrue(changed.isFinishing());
    }

    // ---- job 3: Wi-Fi monitor ----

    private Intent broadcastConnectedAndGetTapIntent() {
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, setWifiState(NetworkInfo.State.CONNECTED));
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(200);
        assertNotNull(notification);
        List<Intent> stack = Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
        return stack.get(stack.size() - 1);
    }

    @Test
    public void monitorNotifiesOnNewSecureAndInsecureNetworks() {
        AppComponents.getInstance().getSettings().setWifiStrangeEnabled(true);
        AppComponents.getInstance().getSettings().setWifiRiskEnabled(true);
        ArrayList<Object> posted = new ArrayList<Object>();
        SecurityApplication.getEventBus().register(new EventListener<WifiConnectionEvent>() {
            @Override
            public void onEvent(WifiConnectionEvent event) {
                posted.add(event);
            }
        });

        connectWifi("Home", false, -40);
        Intent tap = broadcastConnectedAndGetTapIntent();
        assertEquals(WifiScanActivity.class.getName(), className(tap));
        assertEquals("1", tap.getStringExtra("wifi_notification_type"));

        connectWifi("Airport", true, -40);
        tap = broadcastConnectedAndGetTapIntent();
        assertEquals("2", tap.getStringExtra("wifi_notification_type"));
        assertEquals(2, posted.size());
    }

    // ---- job 4: permission scan ----

    @Test
    public void permissionScanMarksSensitiveAppsAndListSwitchesModes() throws Exception {
        installApp("com.example.contacts", "Contacts Sync", "android.permission.READ_CONTACTS", "android.permission.INTERNET");
        installApp("com.example.sms", "Sms Box", "android.permission.READ_SMS", "android.permission.SEND_SMS");
        installApp("com.example.maps", "Maps", "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET");
        installApp("com.example.plain", "Plain", "android.permission.INTERNET");

        Robolectric.buildActivity(PermissionScanActivity.class).setup();
        Intent result = waitForStartedActivity();

        assertEquals(PermissionListActivity.class.getName(), className(result));
        ArrayList<String> sensitive = result.getStringArrayListExtra("sensitive-apps");
        assertEquals(3, sensitive.size());
        assertFalse(sensitive.contains("com.example.plain"));

        PermissionListActivity list = Robolectric.buildActivity(PermissionListActivity.class, result).setup().get();
        ListView byApp = waitForList(list, 3);
        assertEquals(3, byApp.getAdapter().getCount());
        assertEquals("3 apps", text(list, R.id.tv_title));

        list.findViewById(R.id.ib_more).performClick();
        ListView byPrivacy = waitForList(list, 3);
        assertEquals(app.getString(R.string.permission_list_group_app), text(list, R.id.ib_more));
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < byPrivacy.getAdapter().getCount(); i++) {
            groups.add(((PermissionGroup) byPrivacy.getAdapter().getItem(i)).title);
        }
        // INTERNET is not sensitive, so no other group appears; groups follow their order.
        assertEquals(Arrays.asList("Contacts", "Location", "Messages"), groups);
    }

    // ---- job 5: permission detail ----

    @Test
    public void permissionDetailShowsGroupsAndSizeAndClosesWhenRemoved() throws Exception {
        installApp("com.example.sms", "Sms Box", "android.permission.READ_SMS", "android.permission.READ_CONTACTS");
        File apk = new File(app.getCacheDir(), "sms.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[2048]);
        out.close();
        PackageInfo installed = app.getPackageManager().getPackageInfo("com.example.sms", 0);
        installed.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(installed);
        AppBean bean = new AppBean();
        bean.packageName = "com.example.sms";
        bean.label = "Sms Box";
        Intent intent = new Intent(app, PermissionDetailActivity.class).putExtra("key_group_app", bean).putExtra("key_group", 1);

        Activity detail = Robolectric.buildActivity(PermissionDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sms Box", text(detail, R.id.tv_app_name));
        assertEquals("Size: 2.0 KB", text(detail, R.id.tv_app_size));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_container)).getAdapter().getCount());

        detail.findViewById(R.id.tv_app_uninstall).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.sms"), delete.getData());

        shadowOf(app.getPackageManager()).deletePackage("com.example.sms");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.sms")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
    }

    // ---- job 6: notification guide ----

    @Test
    public void notificationGuideOpensAccessSettingsThenTheManager() throws Exception {
        Intent accessSettings = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        ComponentName settingsScreen = new ComponentName("com.android.settings", "com.android.settings.NotificationAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settingsScreen);
        IntentFilter filter = new IntentFilter(accessSettings.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settingsScreen, filter);

        ActivityController<NotificationGuideActivity> guide = Robolectric.buildActivity(NotificationGuideActivity.class).setup();
        guide.get().findViewById(R.id.btn_notification_guide_open).performClick();
        assertEquals(accessSettings.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(guide.get().isFinishing());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        guide.pause().resume();
        assertEquals(NotificationManagerActivity.class.getName(), className(shadowOf(app).getNextStartedActivity()));
        assertTrue(guide.get().isFinishing());
    }

    // ---- job 7: notification manager ----

    private StatusBarNotification chatNotification(int id) {
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Hi").build();
        return new StatusBarNotification("com.example.chat", "com.example.chat", id, null, Process.myUid(), 0,
                notification, UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
    }

    private void toggleChat(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.chat".equals(((NotificationAppBean) list.getAdapter().getItem(i)).packageName)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("chat app not listed");
    }

    @Test
    public void notificationManagerHidesNotificationsOfAppSwitchedOff() throws Exception {
        installApp("com.example.chat", "Chat", "android.permission.INTERNET");
        Activity manager = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        ListView list = waitForList(manager, 1);
        toggleChat(list);

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        ShadowNotificationListenerService listener = Shadow.extract(service);
        StatusBarNotification first = chatNotification(1);
        listener.addActiveNotification(first);
        service.onNotificationPosted(first);

        assertEquals(0, service.getActiveNotifications().length);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int summaryId = PrivacyNotificationManager.getInstance().getNotifyId("com.example.chat") + 900;
        Notification summary = shadowOf(nm).getNotification(summaryId);
        assertEquals(1, summary.number);
        // The system lists the summary as active; the next hidden notification adds to its count.
        listener.addActiveNotification(app.getPackageName(), summaryId, summary);
        service.onNotificationPosted(chatNotification(2));
        assertEquals(2, shadowOf(nm).getNotification(summaryId).number);

        toggleChat(list);
        StatusBarNotification third = chatNotification(3);
        listener.addActiveNotification(third);
        service.onNotificationPosted(third);
        assertEquals(2, service.getActiveNotifications().length);
        assertEquals(2, shadowOf(nm).getNotification(summaryId).number);
    }
}
