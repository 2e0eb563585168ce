package com.elrevex.security;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.elrevex.security.function.applock.activity.AppLockPreActivity;
import com.elrevex.security.function.menu.activity.MenuFeedbackActivity;
import com.elrevex.security.function.menu.activity.SecurityMenuSettingActivity;
import com.elrevex.security.privacy.PrivacyActivity;
import com.elrevex.security.scan.FullDiskScanActivity;
import com.elrevex.security.scan.ScanResultActivity;
import com.elrevex.security.view.WanderingVirusView;
import com.elrevex.security.wifi.WifiScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.ConfigManager;
import unnamed.ConsentHelper;
import unnamed.PremiumDialog;
import unnamed.Prefs;
import unnamed.RateDialog;
import unnamed.UpdateDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, each from the launcher intent through the app's own start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The main screens a test opened. Each stays on the app-wide event bus until destroyed and
     * would otherwise answer the scan events of later test classes.
     */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @After
    public void destroyLaunched() {
        for (ActivityController<MainActivity> controller : launched) {
            controller.destroy();
        }
        launched.clear();
    }

    private static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        launched.add(controller);
        idle(500);
        return controller;
    }

    private static MainActivity consentedMain() {
        ConsentHelper.agreePrivacy();
        return launch().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The next screen the activity starts, waiting for answers from worker threads.
     */
    private static String nextStarted(MainActivity activity) {
        for (int i = 0; i < 50; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    private static ConfigManager config() {
        return AppComponents.getInstance().getConfigManager();
    }

    @Test
    public void consentGateShowsPrivacyScreenAndStartStoresConsent() {
        MainActivity main = launch().get();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        screen.findViewById(R.id.private_policy_tv).performClick();
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(screen.getString(R.string.privacy_policy_url), policy.getDataString());
        screen.findViewById(R.id.join_uep_tv).performClick();
        assertEquals(screen.getString(R.string.uep_agreement_url), shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.start_btn).performClick();
        idle(100);
        assertTrue(ConsentHelper.isPrivacyAgreed());
        assertTrue(ConsentHelper.hasConsent());
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingConsentScreenWithoutConsentClosesMain() {
        MainActivity main = launch().get();
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        screen.onBackPressed();
        idle(100);
        assertFalse(ConsentHelper.isPrivacyAgreed());
        assertTrue(main.isFinishing());
    }

    @Test
    public void statusHeaderFollowsSecurityLevel() {
        ConsentHelper.agreePrivacy();
        AppConfig.getInstance().setVirusCount(2);
        MainActivity main = launch().get();
        assertEquals(main.getString(R.string.main_status_danger),
                ((TextView) main.findViewById(R.id.tv_home_status)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_home_info)).getText().toString().contains("threats"));
        AppConfig.getInstance().resetScanResult();
        main.onResume();
        assertEquals(main.getString(R.string.main_status_safe),
                ((TextView) main.findViewById(R.id.tv_home_status)).getText().toString());
    }

    @Test
    public void offlineScanRunsEveryStageAndOpensResult() throws Exception {
        MainActivity main = consentedMain();
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.startScan();
        assertEquals(View.GONE, main.findViewById(R.id.tv_home_status).getVisibility());
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            long step = System.nanoTime();
            idle(100);
            // the main thread is never held up, not even for the pause before the result
            assertTrue(System.nanoTime() - step < 1000000000L);
            started = shadowOf(main).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
        // the wandering virus, stopped as the result opens, starts no new cycle
        idle(2000);
        Field virus = MainActivity.class.getDeclaredField("wanderingVirusView");
        virus.setAccessible(true);
        Field animator = WanderingVirusView.class.getDeclaredField("alphaAnimator");
        animator.setAccessible(true);
        assertNull(animator.get(virus.get(main)));
    }

    @Test
    public void backDuringScanCancelsItAndIdleBackExits() {
        MainActivity main = consentedMain();
        main.startScan();
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home_status).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals(main.getString(R.string.protect_exit_app), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanDialLaysOutInANarrowWindow() {
        MainActivity main = consentedMain();
        View dial = main.findViewById(R.id.pv_scan_button);
        // narrower than three ring margins, as in a small multi-window pane
        dial.layout(0, 0, 20, 20);
        dial.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        dial.layout(0, 0, 600, 600);
        assertEquals(600, dial.getWidth());
    }

    @Test
    public void resolvedResultShowsRateDialogAndScanVirusRescans() {
        MainActivity main = consentedMain();
        main.onActivityResult(10, 12, new Intent().putExtra("resolved-virus", 2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        dialog.dismiss();
        main.onActivityResult(10, 11, new Intent().putExtra("scan-virus", true));
        assertEquals(View.GONE, main.findViewById(R.id.tv_home_status).getVisibility());
    }

    @Test
    public void tilesOpenAppLockWifiAndPremium() {
        ConsentHelper.agreePrivacy();
        config().putInt("key_gp_out_of_data", 1);
        MainActivity main = launch().get();
        main.findViewById(R.id.rfl_app_lock).performClick();
        idle(500);
        assertEquals(AppLockPreActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.rfl_wifi_security).performClick();
        assertEquals(WifiScanActivity.class.getName(), nextStarted(main));
        View tag = main.findViewById(R.id.iv_home_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        tag.performClick();
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(1, premium.getIntExtra("guide_index", 0));
    }

    @Test
    public void drawerOpensFromHomeButtonAndRowsOpenTheirScreens() {
        MainActivity main = consentedMain();
        main.findViewById(R.id.ib_home).performClick();
        // The drawer slides in as the window draws its frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            idle(50);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.dl_drawer)).isDrawerOpen(GravityCompat.START));
        int[] rows = {R.id.main_drawer_deep_scan, R.id.main_drawer_feedback, R.id.main_drawer_about, R.id.main_drawer_settings};
        Class<?>[] screens = {FullDiskScanActivity.class, MenuFeedbackActivity.class, AboutActivity.class, SecurityMenuSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            idle(1000);
            assertEquals(screens[i].getName(), nextStarted(main));
        }
    }

    @Test
    public void lapsedSubscriptionShowsPremiumDialog() {
        ConsentHelper.agreePrivacy();
        config().putInt("key_gp_out_of_data", 1);
        launch();
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertEquals(-1, config().getInt("key_gp_out_of_data", 0));
    }

    @Test
    public void updatePromptShowsFromStoredUpdateKeys() {
        ConsentHelper.agreePrivacy();
        config().putInt("update_version_code", 99);
        config().putString("update_version_detail", "Faster scans");
        config().putLong("update_check_time", System.currentTimeMillis());
        launch();
        idle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertNotNull(dialog.findViewById(R.id.update_content));
    }

    @Test
    public void rateDialogShowsOnceThenOnlyTwoDaysAfterItsDismissal() {
        MainActivity main = consentedMain();
        main.onActivityResult(10, 13, new Intent().putExtra("resolved-privacy", 3));
        ((RateDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.googleplay_like_no_btn).performClick();
        // The dialog's preferences are written on the worker thread.
        assertTrue(waitFor(() -> !RateDialog.canShowRate()));
        Prefs prefs = Prefs.open(main);
        prefs.putLong("com.evrotia.security.key.rate.last", System.currentTimeMillis() - 50 * 3600 * 1000L);
        prefs.commit();
        assertTrue(RateDialog.canShowRate());
        prefs.ensureEditor();
        prefs.putInt("com.evrotia.security.key.rate.count", 2);
        prefs.commit();
        assertFalse(RateDialog.canShowRate());
    }

    @Test
    public void languageTipSwitchesToTheSystemLanguageItsPackMatches() {
        Locale system = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        // Offline, the tip is checked against the packs at hand, the built-in ones among them.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        try {
            consentedMain();
            assertTrue(waitFor(() -> {
                idle(100);
                return AppComponents.getInstance().getLanguageManager().getCurrentLanguage().startsWith("es");
            }));
        } finally {
            Locale.setDefault(system);
        }
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }
}
