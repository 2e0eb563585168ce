package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.security.AdActivity;
import com.elrevex.security.AdNewActivity;
import com.elrevex.security.MainActivity;
import com.elrevex.security.PremiumActivity;
import com.elrevex.security.R;
import com.elrevex.security.wifi.WifiScanAdActivity;
import com.elrevex.security.wifi.WifiScanAdNewActivity;
import com.elrevex.security.application.SecurityApplication;
import com.evrotia.commerce.chargelocker.component.service.ChargeLockerService;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        IabHelper.clearOwnedPurchases();
        AppsFlyerLib.setAppsFlyerKey(null);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Job 1: each scan-finish screen spins, shows its safe text, takes the no-ad path; back closes it. */
    @Test
    public void scanFinishScreensShowSafeTextWithoutAd() {
        Class<?>[] screens = {AdActivity.class, AdNewActivity.class, WifiScanAdActivity.class, WifiScanAdNewActivity.class};
        // the wifi screens wait for the wifi-result ad, which needs the main screen's ready event
        SecurityApplication.postEvent(new AppReadyEvent());
        idle(10);
        WifiAdCache.getInstance().onLastPage();
        AdManager.getInstance().loadAd();
        idle(100);
        for (Class<?> screen : screens) {
            Intent intent = new Intent(app, screen).putExtra("no-virus", true).putExtra("deep-scan", false);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup();
            Activity activity = controller.get();
            idle(3000);
            TextView desc = (TextView) activity.findViewById(R.id.tv_desc);
            if (screen == AdActivity.class || screen == AdNewActivity.class) {
                assertEquals(app.getString(R.string.finish_no_threads), desc.getText().toString());
            } else {
                assertEquals(app.getString(R.string.wifi_scanning_ad_desc, LanDeviceScanner.getInstance().getDeviceCount()),
                        desc.getText().toString());
                assertEquals(app.getString(R.string.wifi_scanning_ad_title),
                        ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
            }
            // the stand-in ad SDK answered "no ad": nothing was bound or shown
            assertFalse(AdManager.getInstance().hasAd());
            if (screen == AdActivity.class || screen == WifiScanAdActivity.class) {
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
            } else {
                assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.fl_adplaceholder)).getChildCount());
                assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_safe).getVisibility());
            }
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            controller.destroy();
        }
    }

    private void installPlayStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Job 2: the premium screen opens at guide_index, pages itself, buys unpaid; a given purchase makes the app premium. */
    @Test
    public void premiumScreenPagesAndBuysThroughBillingStandIn() throws Exception {
        installPlayStore();
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class,
                new Intent(app, PremiumActivity.class).putExtra("guide_index", 2)).setup();
        PremiumActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        Thread.sleep(5600);
        idle(10);
        assertEquals(2, pager.getCurrentItem());

        idle(500);
        View yearButton = activity.findViewById(R.id.premiumYearButton);
        yearButton.performClick();
        idle(500);
        assertFalse(SystemUtils.isPremium());
        assertEquals(app.getString(R.string.premium_guide_title),
                ((TextView) activity.findViewById(R.id.premiumTitle)).getText().toString());

        IabHelper.addOwnedPurchase(new Purchase("subs", new JSONObject().put("productId", "annual_premium_2399")
                .put("purchaseState", 0).put("autoRenewing", true).put("purchaseToken", "token-1").toString(), "sig"));
        SystemClock.sleep(1000);
        yearButton.performClick();
        idle(500);
        assertEquals(1, AppComponents.getInstance().getConfigManager().getInt("key_gp_out_of_data", -1));
        assertTrue(SystemUtils.isPremium());
        assertEquals(app.getString(R.string.premium_guide_title_purchased),
                ((TextView) activity.findViewById(R.id.premiumTitle)).getText().toString());
        controller.userLeaving().pause().stop().destroy();
    }

    /** Starts the ChargeLockerService that the app asked for, as the system would. */
    private ServiceController<ChargeLockerService> startedLocker() throws Exception {
        for (int i = 0; i < 200; i++) {
            idle(10);
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (ChargeLockerService.class.getName().equals(started.getComponent().getClassName())) {
                    return Robolectric.buildService(ChargeLockerService.class, started).create().startCommand(0, 1);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("ChargeLockerService not started");
    }

    /** Waits until the locker has stored a config fetched with the given all_switch. */
    private void awaitLockerConfig(int allSwitch) throws Exception {
        String stored = "";
        for (int i = 0; i < 200 && !stored.contains("\"all_switch\":" + allSwitch); i++) {
            Thread.sleep(50);
            idle(10);
            stored = app.getSharedPreferences("charge_locker", Context.MODE_MULTI_PROCESS).getString("charge_locker_cfg", "");
        }
        assertTrue(stored, stored.contains("\"all_switch\":" + allSwitch));
    }

    private void chargeAndTurnScreenOn() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle(10);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1000);
    }

    /**
     * Job 3: from the app's start the locker fetches its config from the config server; charging
     * plus screen-on shows the charging screen; a sideways slide dismisses it; off stops the
     * service; a config switched off by the server shows no screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void chargeLockerShowsOnScreenOnWhileChargingAndSlidesAway() throws Exception {
        // the locker's manager of an earlier test's app would keep that app's preferences
        java.lang.reflect.Field manager = ChargeLockerManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        File folder = new File(app.getCacheDir(), "lockercfg");
        File file = new File(folder, "lockercfg.json");
        FileUtils.saveToFile("[{\"product\":\"106\",\"all_switch\":1,\"logic_starttime\":0}]".getBytes("UTF-8"), file.getPath());
        LockerConfigServer server = new LockerConfigServer(folder);
        app.getSharedPreferences("charge_locker", Context.MODE_MULTI_PROCESS).edit().putString("server_url", server.start()).commit();
        try {
            // no bought-user channel: a minute after the app is ready, the start report inits the locker
            SecurityApplication.postEvent(new AppReadyEvent());
            idle(60000);
            ServiceController<ChargeLockerService> service = startedLocker();
            awaitLockerConfig(1);

            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(wm);
            for (float height : new float[]{0.2f, 0.5f, 0.8f}) {
                chargeAndTurnScreenOn();
                assertEquals(1, windows.getViews().size());
                View locker = windows.getViews().get(0);
                assertEquals("45%", ((TextView) locker.findViewById(AppResources.Id.percent)).getText().toString());
                // 2 min per percent until measured: 55 % left = 110 min
                assertTrue(((TextView) locker.findViewById(AppResources.Id.left_minites)).getText().toString().contains("1h 50min"));
                int width = locker.getWidth();
                float y = locker.getHeight() * height;
                long t = SystemClock.uptimeMillis();
                locker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.1f, y, 0));
                locker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width * 0.5f, y, 0));
                locker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.9f, y, 0));
                idle(10);
                assertTrue(windows.getViews().isEmpty());
            }

            ChargeLockerApi.setLockerSwitch(app, false);
            Intent stopped = shadowOf(app).getNextStoppedService();
            while (stopped != null && !ChargeLockerService.class.getName().equals(stopped.getComponent().getClassName())) {
                stopped = shadowOf(app).getNextStoppedService();
            }
            assertNotNull(stopped);
            service.destroy();

            // the server switches the locker off; the config is asked for again, as after an upgrade
            FileUtils.saveToFile("[{\"product\":\"106\",\"all_switch\":0}]".getBytes("UTF-8"), file.getPath());
            app.getSharedPreferences("charge_locker", Context.MODE_MULTI_PROCESS).edit()
                    .putLong("charge_locker_last_config_time", 0L).commit();
            ChargeLockerApi.setLockerSwitch(app, true);
            service = startedLocker();
            awaitLockerConfig(0);
            chargeAndTurnScreenOn();
            assertTrue(windows.getViews().isEmpty());
            service.destroy();
        } finally {
            server.stop();
        }
    }

    /** Job 4: the install referrer broadcast is stored through AppsFlyerLib; the launch the app tracks at its start cannot be sent and is cached. */
    @Test
    public void referrerIsStoredAndUnsentEventIsCached() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test&pid=adnet");
        app.sendBroadcast(referrer);
        idle(10);
        assertEquals("utm_source=test&pid=adnet", AppsFlyerProperties.getInstance().getReferrer(app));
        assertEquals("utm_source=test&pid=adnet",
                app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("referrer", null));
        // installed at 15:30 local time: the launch's dates carry the afternoon hour, not 03:30
        java.util.Calendar installed = java.util.Calendar.getInstance();
        installed.set(2024, java.util.Calendar.MARCH, 5, 15, 30, 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                installed.getTimeInMillis();

        // the app's start tracks the launch; the attribution server is unreachable (pom.xml sets
        // the https proxy to a closed port on this machine), so the request is cached
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        CachedRequest request = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (request == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            for (CachedRequest cached : RequestCache.getInstance().getCachedRequests(app)) {
                if (!cached.getPostData().contains("eventName=")) {
                    request = cached;
                }
            }
        }
        main.destroy();
        assertNotNull(request);
        assertTrue(request.getPostData().contains("appsflyerKey=" + app.getString(R.string.appsflyer_dev_key)));
        assertTrue(request.getUrl().startsWith("https://t.appsflyer.com/api/v3/androidevent"));
        assertTrue(request.getPostData().contains("referrer=utm_source"));
        assertTrue(request.getPostData(), request.getPostData().contains("date1=2024-03-05_1530"));
        // af_v is the sha1 of the key's first 7 characters, the timestamp, uid and both counters
        java.util.Map<String, String> sent = new java.util.HashMap<>();
        for (String pair : request.getPostData().split("&")) {
            String[] field = pair.split("=", 2);
            sent.put(field[0], java.net.URLDecoder.decode(field[1], "UTF-8"));
        }
        assertEquals(HashUtils.sha1(sent.get("appsflyerKey").substring(0, 7) + sent.get("af_timestamp")
                + sent.get("uid") + sent.get("counter") + sent.get("iaecounter")), sent.get("af_v"));
    }
}
