package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.activity.AppLockActivity;
import com.elrevex.security.function.applock.activity.AppLockPreActivity;
import com.elrevex.security.function.applock.activity.AppLockSettingActivity;
import com.elrevex.security.function.applock.activity.InitializationPasswordActivity;
import com.elrevex.security.function.applock.activity.PasswordFindbackActivity;
import com.elrevex.security.function.applock.activity.SetPasswordActivity;
import com.elrevex.security.function.applock.intruder.IntruderGalleryActivity;
import com.elrevex.security.function.applock.intruder.IntruderMainActivity;
import com.elrevex.security.function.applock.intruder.IntruderShotInfoActivity;
import com.elrevex.security.function.applock.model.bean.LockerItem;
import com.elrevex.security.function.applock.view.widget.LockerBasePassword;
import com.elrevex.security.function.applock.view.widget.LockerMainView;
import com.elrevex.security.function.applock.view.widget.graphic.LockerGraphicPassword;
import com.elrevex.security.service.GuardService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app lock: first setup, lock list, lock screen over a locked app, pattern setup,
 * settings, password recovery by e-mail and intruder photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLockJobsTest {
    private static final String[] APPS = {"com.example.mail", "com.example.photos", "com.example.chat"};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConsentHelper.agreePrivacy();
        for (String pkg : APPS) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            info.nonLocalizedLabel = pkg.substring(12);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        AppLockCache.getInstance().clearUnlocked();
        AppLockManager.getInstance().removeLocker(APPS[0]);
        AppLockManager.getInstance().removeLocker(APPS[1]);
        AppLockManager.getInstance().removeLocker(APPS[2]);
    }

    /** The lock screen is an overlay of this test's application: take it down with it. */
    @After
    public void tearDown() {
        LockerController.getInstance(app).release();
        idle(10);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the worker thread finish what was posted to it, then runs the main-thread answers. */
    private static void flush() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            SecurityApplication.postToWorker(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            idle(10);
        }
    }

    private void grantUsageAccess() {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        ((ShadowUsageStatsManager) Shadow.extract(usm)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).build());
    }

    private Looper monitorLooper;

    /** The usage-stats event FrontAppMonitor reads: the package moved to the front now. */
    private void bringToFront(String pkg) throws InterruptedException {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        ((ShadowUsageStatsManager) Shadow.extract(usm)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".Main")
                        .setTimeStamp(now)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // the monitor's query ends, exclusively, at its current millisecond: let this one pass
        while (System.currentTimeMillis() == now) {
            Thread.sleep(1);
        }
        runMonitor(4);
    }

    /** FrontAppMonitor polls every 300 ms on its own thread: lets it run the given number of times. */
    private void runMonitor(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            idle(350);
            final CountDownLatch done = new CountDownLatch(1);
            new android.os.Handler(monitorLooper).post(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            idle(10);
        }
    }

    private static void typeNumber(View root, String digits) {
        int[] ids = {R.id.locker_number_0, R.id.locker_number_1, R.id.locker_number_2, R.id.locker_number_3,
                R.id.locker_number_4, R.id.locker_number_5, R.id.locker_number_6, R.id.locker_number_7,
                R.id.locker_number_8, R.id.locker_number_9};
        for (char c : digits.toCharArray()) {
            root.findViewById(ids[c - '0']).performClick();
        }
        idle(700);
    }

    /** The lock screen the controller puts over the locked app. */
    private LockerMainView lockScreen() throws Exception {
        Field field = LockerController.class.getDeclaredField("lockerView");
        field.setAccessible(true);
        return ((LockerOverlayController) field.get(LockerController.getInstance(app))).mainView;
    }

    private static LockerGraphicPassword patternView(View root) {
        return (LockerGraphicPassword) root.findViewById(R.id.locker_pwd_graphic);
    }

    /** A drawn pattern, as the pattern view hands it over on finger up. */
    private static boolean drawPattern(LockerGraphicPassword view, String cells) {
        LockerBasePassword.PasswordBuffer buffer = view.buffer;
        buffer.clear();
        for (char c : cells.toCharArray()) {
            buffer.append(String.valueOf(c));
        }
        boolean accepted = view.changeListener.checkPassword(buffer.getText());
        idle(1100);
        return accepted;
    }

    private void setNumberPassword(String password) {
        AppLockManager.getInstance().savePassword(1, password);
        AppLockConfig.getInstance().setLockMode(1);
        AppLockManager.getInstance().setEnabled(true);
    }

    /** The text of a count label of the lock list's intruder entrance. */
    private String entranceCount(int id) throws InterruptedException {
        ActivityController<AppLockActivity> list = Robolectric.buildActivity(AppLockActivity.class,
                AppLockActivity.createIntent(app, false, true)).setup();
        flush();
        String text = ((TextView) list.get().findViewById(id)).getText().toString();
        list.pause().stop().destroy();
        return text;
    }

    private LockerItem locked(String pkg) {
        LockerItem item = new LockerItem();
        item.setComponent(pkg, pkg + ".Main");
        AppLockManager.getInstance().lock(item);
        return item;
    }

    /** Job 1: the wizard lists the launcher apps; two are checked, 1234 twice plus an e-mail locks them. */
    @Test
    public void firstSetupLocksTheChosenApps() throws Exception {
        grantUsageAccess();
        ActivityController<AppLockPreActivity> pre = Robolectric.buildActivity(AppLockPreActivity.class,
                AppLockPreActivity.createIntent(app)).setup();
        flush();
        ListView list = (ListView) pre.get().findViewById(R.id.applock_pre_listview);
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount();
        assertEquals(APPS.length, rows);
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).performClick();
        }
        pre.get().findViewById(R.id.lock_btn).performClick();
        Intent setup = shadowOf(pre.get()).getNextStartedActivity();
        assertEquals(InitializationPasswordActivity.class.getName(), setup.getComponent().getClassName());

        ActivityController<InitializationPasswordActivity> init =
                Robolectric.buildActivity(InitializationPasswordActivity.class, setup).setup();
        View root = init.get().getWindow().getDecorView();
        typeNumber(root, "1234");
        typeNumber(root, "5678");          // confirm differs: back to entering a new one
        typeNumber(root, "1234");
        typeNumber(root, "1234");
        EditText email = (EditText) root.findViewById(R.id.locker_number_show);
        email.setText("not an address");
        root.findViewById(R.id.submit_email_ripple).performClick();
        assertFalse(init.get().isFinishing());
        email.setText("owner@example.com");
        root.findViewById(R.id.submit_email_ripple).performClick();
        assertTrue(init.get().isFinishing());
        assertEquals("1234", AppLockManager.getInstance().getNumberPassword());

        shadowOf(pre.get()).receiveResult(setup, Activity.RESULT_OK, shadowOf(init.get()).getResultIntent());
        flush();
        int lockedCount = 0;
        for (String pkg : APPS) {
            lockedCount += AppLockManager.getInstance().isLocked(pkg) ? 1 : 0;
        }
        assertEquals(2, lockedCount);
        assertEquals(AppLockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 2: the lock list shows every app; a tap locks or unlocks it; search filters by label. */
    @Test
    public void lockListTogglesAndFilters() throws Exception {
        setNumberPassword("1234");
        grantUsageAccess();
        locked(APPS[0]);
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class,
                AppLockActivity.createIntent(app, false, true)).setup();
        flush();
        AppLockActivity activity = controller.get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.applock_listview);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(APPS.length, adapter.getChildrenCount(0));

        int photos = -1;
        for (int i = 0; i < APPS.length; i++) {
            if (((LockerItem) adapter.getChild(0, i)).packageName.equals(APPS[1])) {
                photos = i;
            }
        }
        adapter.getChildView(0, photos, false, null, list).performClick();
        assertTrue(AppLockManager.getInstance().isLocked(APPS[1]));
        adapter.getChildView(0, photos, false, null, list).performClick();
        assertFalse(AppLockManager.getInstance().isLocked(APPS[1]));

        activity.findViewById(R.id.applock_search).setVisibility(View.VISIBLE);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("chat");
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(APPS[2], ((LockerItem) adapter.getChild(0, 0)).packageName);
    }

    /** Job 3: a locked app in front gets the lock screen; a wrong number keeps it, the right one opens it. */
    @Test
    public void lockScreenOverLockedApp() throws Exception {
        setNumberPassword("1234");
        AppLockConfig.getInstance().setBriefExitTime(1);   // 15 s
        grantUsageAccess();
        locked(APPS[0]);
        GuardService service = Robolectric.buildService(GuardService.class,
                GuardService.newCommandIntent(app, 5, null)).create().startCommand(0, 1).get();
        Field thread = GuardService.class.getDeclaredField("monitorThread");
        thread.setAccessible(true);
        monitorLooper = ((android.os.HandlerThread) thread.get(service)).getLooper();
        bringToFront(APPS[0]);
        LockerController controller = LockerController.getInstance(app);
        assertTrue(controller.hasPendingPassword());
        LockerMainView screen = lockScreen();
        assertEquals(APPS[0], controller.getTypedPassword());

        typeNumber(screen, "9999");
        assertTrue(controller.hasPendingPassword());
        typeNumber(screen, "1234");
        idle(1000);
        assertFalse(controller.hasPendingPassword());

        // away and back within the brief-exit window: still open
        bringToFront(APPS[2]);
        bringToFront(APPS[0]);
        assertFalse(controller.hasPendingPassword());
        // staying on: 11 s after the last usage event the monitor finds no front app; 21 s later
        // a brief exit still finds the app open
        ((ShadowUsageStatsManager) Shadow.extract(app.getSystemService(Context.USAGE_STATS_SERVICE))).simulateTimeChange(-11000);
        runMonitor(60);
        bringToFront(APPS[2]);
        bringToFront(APPS[0]);
        assertFalse(controller.hasPendingPassword());

        // pattern mode: the same screen takes the pattern
        AppLockManager.getInstance().savePassword(2, "14789");
        AppLockConfig.getInstance().setLockMode(2);
        AppLockCache.getInstance().clearUnlocked();
        AppLockCache.getInstance().requestLock(APPS[0]);
        idle(100);
        assertTrue(controller.hasPendingPassword());
        assertFalse(drawPattern(patternView(lockScreen()), "1235"));
        assertTrue(controller.hasPendingPassword());
        assertTrue(drawPattern(patternView(lockScreen()), "14789"));
        idle(1000);
        assertFalse(controller.hasPendingPassword());
    }

    /** Job 4: a pattern of at least 4 points drawn twice is saved as password type 2. */
    @Test
    public void patternSetupSavesTypeTwo() {
        setNumberPassword("1234");
        ActivityController<SetPasswordActivity> controller = Robolectric.buildActivity(SetPasswordActivity.class,
                SetPasswordActivity.createIntent(app)).setup();
        View root = controller.get().getWindow().getDecorView();
        LockerGraphicPassword pattern = patternView(root);
        TextView message = (TextView) root.findViewById(R.id.message);

        assertFalse(drawPattern(pattern, "123"));
        assertEquals(app.getString(R.string.set_graphic_password_message_draw), message.getText().toString());
        assertTrue(drawPattern(pattern, "1235"));
        assertFalse(drawPattern(pattern, "1236"));   // confirm differs
        assertTrue(drawPattern(pattern, "1235"));
        assertTrue(controller.get().isFinishing());
        assertEquals("1235", AppLockManager.getInstance().getGesturePassword());
        assertEquals(2, AppLockConfig.getInstance().getLockMode());
    }

    private View settingRow(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Job 5: unlock mode, passcode change, brief exit and relock are saved and read back. */
    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        setNumberPassword("1234");
        AppLockManager.getInstance().savePassword(2, "1235");
        AppLockConfig.getInstance().setBriefExitTime(0);
        AppLockConfig.getInstance().setRelockScreenOn(false);
        ActivityController<AppLockSettingActivity> controller = Robolectric.buildActivity(AppLockSettingActivity.class).setup();
        ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.app_lock_setting_list_view);
        int others = list.getExpandableListAdapter().getGroupCount() - 1;

        settingRow(list, 0, 1).findViewById(R.id.radio_setting_item).performClick();     // pattern
        assertEquals(2, AppLockConfig.getInstance().getLockMode());
        settingRow(list, 1, 0).performClick();                                           // change passcode
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        settingRow(list, 0, 0).findViewById(R.id.radio_setting_item).performClick();     // numbers
        assertEquals(1, AppLockConfig.getInstance().getLockMode());

        settingRow(list, others, 0).performClick();                                      // brief exit
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView times = (ListView) dialog.findViewById(R.id.set_brief_exit_time_list);
        times.performItemClick(null, 2, 2);                                               // 1 minute
        settingRow(list, others, 1).findViewById(R.id.select_setting_item).performClick(); // relock
        assertEquals(3, AppLockConfig.getInstance().getBriefExitTime());
        assertEquals(60000L, AppLockConfig.getInstance().getShowInterval());
        assertTrue(AppLockConfig.getInstance().isRelockScreenOn());

        flush();
        AppSettings stored = new AppSettings(AppComponents.getInstance().getAppStore());
        assertEquals(3, stored.getIgnorePasswordTimeType());
        assertTrue(stored.isScreenOffLock());
        assertTrue(stored.isUnlockModeNumber());
    }

    /** Job 6: the code goes to the saved e-mail; the right code opens the reset of the current mode. */
    @Test
    public void forgottenPasswordByEmail() throws Exception {
        setNumberPassword("1234");
        AppLockManager.getInstance().saveEmail("owner@example.com");
        LocalMailServer server = new LocalMailServer();
        try {
            AppComponents.getInstance().getConfigManager().putString("key_recovery_mail_server", server.getAddress());
            ActivityController<PasswordFindbackActivity> controller =
                    Robolectric.buildActivity(PasswordFindbackActivity.class).setup();
            flush();
            PasswordFindbackActivity activity = controller.get();
            assertEquals("owner@example.com", ((TextView) activity.findViewById(R.id.forget_email)).getText().toString());
            activity.findViewById(R.id.forget_send_email).performClick();
            flush();
            List<LocalMailServer.Message> mails = server.getMessages();
            assertEquals(1, mails.size());
            assertEquals("owner@example.com", mails.get(0).recipient);
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("(\\d{6})").matcher(mails.get(0).content);
            assertTrue(code.find());

            ((EditText) activity.findViewById(R.id.forget_edit)).setText("000000".equals(code.group(1)) ? "111111" : "000000");
            activity.findViewById(R.id.forget_reset_pwd).performClick();
            idle(10);
            assertFalse(activity.isFinishing());
            ((EditText) activity.findViewById(R.id.forget_edit)).setText(code.group(1));
            activity.findViewById(R.id.forget_reset_pwd).performClick();
            idle(10);
            assertTrue(activity.isFinishing());
            Intent reset = shadowOf(app).getNextStartedActivity();
            assertEquals(InitializationPasswordActivity.class.getName(), reset.getComponent().getClassName());
            assertEquals("reset", reset.getStringExtra("data"));
        } finally {
            server.close();
        }
    }

    /** Job 7: wrong numbers take the intruder photo; it shows after the unlock, by day, and can be cleared. */
    @Test
    public void intruderPhotoTakenShownAndCleared() throws Exception {
        // the paid state a finished subscription records
        AppComponents.getInstance().getConfigManager().putInt("key_gp_out_of_data", 1);
        assertTrue(AppBillingManager.isSubscriptionHidden());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        setNumberPassword("1234");
        AppLockConfig.getInstance().setIntruderEnabled(true);
        AppLockConfig.getInstance().setIntruderWrongTimes(2);
        PhotoLockManager.getInstance(app).unlockAll();
        locked(APPS[1]);
        LockerController.getInstance(app).release();

        AppLockCache.getInstance().requestLock(APPS[1]);
        idle(100);
        LockerMainView screen = lockScreen();
        typeNumber(screen, "0000");
        typeNumber(screen, "0000");
        List<IntruderRecord> photos = PhotoLockManager.getInstance(app).getUnlockedItems();
        assertEquals(1, photos.size());
        assertTrue(new java.io.File(photos.get(0).getPath()).exists());
        assertEquals("1 new", entranceCount(R.id.applock_intruder_entrance_new_count_view));

        typeNumber(screen, "1234");
        Intent gallery = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (IntruderGalleryActivity.class.getName().equals(next.getComponent().getClassName())) {
                gallery = next;
            }
        }
        assertNotNull(gallery);
        ActivityController<IntruderGalleryActivity> shown = Robolectric.buildActivity(IntruderGalleryActivity.class, gallery).setup();
        flush();
        idle(2100);
        assertEquals("1/1", ((TextView) shown.get().findViewById(R.id.intruder_gallery_indicator)).getText().toString());
        shown.pause().stop().destroy();                  // seen: moved to the saved photos
        assertEquals(0, PhotoLockManager.getInstance(app).getUnlockedItems().size());
        assertEquals("1 intruder photos", entranceCount(R.id.applock_intruder_entrance_all_count_view));

        ActivityController<IntruderMainActivity> album = Robolectric.buildActivity(IntruderMainActivity.class).setup();
        flush();
        ExpandableListView days = (ExpandableListView) album.get().findViewById(R.id.intruder_main_listview);
        assertEquals(1, days.getExpandableListAdapter().getGroupCount());
        album.get().findViewById(R.id.intruder_main_menu_clear_all).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.findViewById(R.id.confirm_common_dialog_confirm).performClick();
        }
        flush();
        assertEquals(0, PhotoLockManager.getInstance(app).getAllItems().size());
    }

    /** Job 7: deleting the one intruder photo, whose public copy is there too, deletes it once and closes the screen. */
    @Test
    public void intruderPhotoDeletedWithItsPublicCopy() throws Exception {
        File photo = AntiPeepFiles.createPhotoFile();
        File copy = new File(AntiPeepFiles.mapToPublicPath(photo.getPath()));
        for (File file : new File[]{photo, copy}) {
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        PhotoLockManager.getInstance(app).addPhoto(photo, null);
        ActivityController<IntruderGalleryActivity> shown = Robolectric.buildActivity(IntruderGalleryActivity.class).setup();
        flush();
        idle(2100);
        View gallery = shown.get().findViewById(R.id.intruder_gallery);
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(10);

        shown.get().findViewById(R.id.delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_common_dialog_confirm).performClick();
        idle(10);
        assertFalse(photo.exists());
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    /** Rule of job 7: a photo whose copy into the public folder fails stays in the hidden folder. */
    @Test
    public void intruderPhotoKeptWhenItsCopyFails() throws Exception {
        PhotoLockManager photos = PhotoLockManager.getInstance(app);
        photos.unlockAll();
        File shot = photos.newPhotoFile();
        shot.getParentFile().mkdirs();
        java.nio.file.Files.write(shot.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        photos.addPhoto(shot, "test");
        // the copy cannot be written: the public folder holds a folder by the photo's name
        assertTrue(new File(AntiPeepFiles.getPublicDirectory(), shot.getName()).mkdir());
        photos.lockAll();
        assertTrue(shot.exists());
        photos.unlockAll();
    }

    /** Job 7: on a later launch, after the camera check is stored, confirm closes the intruder info screen. */
    @Test
    public void intruderInfoConfirmClosesAfterStoredCameraCheck() {
        AppComponents.getInstance().getConfigManager().putBoolean("key_has_check_camera_permission", true);
        try {
            IntruderShotInfoActivity.launch();
            Intent info = shadowOf(app).getNextStartedActivity();
            ActivityController<IntruderShotInfoActivity> controller =
                    Robolectric.buildActivity(IntruderShotInfoActivity.class, info).setup();
            controller.get().findViewById(R.id.intruder_shot_info_btn).performClick();
            idle(1100);
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        } finally {
            AppComponents.getInstance().getConfigManager().putBoolean("key_has_check_camera_permission", false);
        }
    }

    /** Job 7: with the lock on, the camera allow answer comes a second later, also when the album was left. */
    @Test
    public void cameraAllowAnsweredAfterAlbumIsLeft() throws Exception {
        setNumberPassword("1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<IntruderMainActivity> album = Robolectric.buildActivity(IntruderMainActivity.class).setup();
        flush();
        album.get().findViewById(R.id.intruder_mian_no_content_allow_btn).performClick();
        album.pause().stop().destroy();
        idle(1100);
        assertTrue(AppLockConfig.getInstance().isCameraAccessAllowed());
    }

    /** Rule of job 3: the brief-exit window runs out, and screen off ends it at once when relock is on. */
    @Test
    public void briefExitEndsAndScreenOffRelocks() {
        setNumberPassword("1234");
        AppLockConfig.getInstance().setBriefExitTime(1);   // 15 s
        AppLockConfig.getInstance().setRelockScreenOn(true);
        locked(APPS[0]);
        AppLockCache cache = AppLockCache.getInstance();
        LockerController controller = LockerController.getInstance(app);
        ComponentName lockedApp = new ComponentName(APPS[0], "");
        ComponentName other = new ComponentName(APPS[1], "");

        cache.markUnlocked(APPS[0]);
        cache.checkForeground(other, true);
        idle(10000);
        cache.checkForeground(lockedApp, true);
        assertFalse(controller.hasPendingPassword());
        cache.checkForeground(other, true);
        idle(16000);
        cache.checkForeground(lockedApp, true);
        assertTrue(controller.hasPendingPassword());

        controller.release();
        controller = LockerController.getInstance(app);
        cache.markUnlocked(APPS[0]);
        cache.checkForeground(other, true);
        SecurityApplication.postEvent(new FlagEvent(false));
        idle(10);
        cache.checkForeground(lockedApp, true);
        assertTrue(controller.hasPendingPassword());
    }
}
