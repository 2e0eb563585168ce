package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.ga0.commerce.util.observer.AppChangeObserver;
import com.elrevex.ga0.commerce.util.observer.NetStateObserver;
import com.elrevex.ga0.commerce.util.observer.SDCardMountObserver;
import com.elrevex.security.AboutActivity;
import com.elrevex.security.R;
import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.abtest.TestUser;
import com.elrevex.security.function.menu.activity.MenuFeedbackActivity;
import com.elrevex.security.function.menu.activity.SecurityMenuSettingActivity;
import com.elrevex.security.language.activity.LanguageSettingActivity;
import com.elrevex.security.message.MsgService;
import com.elrevex.security.message.activity.RemotePopUpDialogActivity;
import com.elrevex.security.scan.result.IgnoreListActivity;
import com.elrevex.security.service.GuardService;
import com.elrevex.security.wifi.WifiScanActivity;
import com.sytadex.go.feedback.crash.CrashReportDialog;
import com.sytadex.go.feedback.fdbk.FeedbackActivity;
import com.sytadex.go.feedback.widget.FeedbackChooceLayout;
import com.sytadex.go.feedback.widget.FeedbackSendButton;
import com.sytadex.go.feedback.widget.HeaderView;

import io.wecloud.message.ClientService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackJobsTest {

    private FeedbackReportServer reportServer;
    private LanguagePackServer packServer;

    @After
    public void tearDown() throws Exception {
        if (reportServer != null) {
            reportServer.stop();
        }
        if (packServer != null) {
            packServer.stop();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background threads deliver meanwhile). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String startReportServer() throws Exception {
        reportServer = new FeedbackReportServer(new File(app().getCacheDir(), "reports"));
        String url = reportServer.start();
        ConfigHolder.getInstance().serverUrl = url;
        return url;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean switchOn(View row) {
        ImageView view = (ImageView) row.findViewById(R.id.security_setting_item_switch);
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.security_settings_switch_on;
    }

    // Job 1: each switch is saved and read back after a restart; two rows open their screens.
    @Test
    public void settingsSwitchesPersistAndRowsOpenScreens() {
        int[][] switches = {{0, 0}, {1, 0}, {1, 1}, {1, 2}, {2, 0}, {2, 1}, {3, 0}};
        ActivityController<SecurityMenuSettingActivity> first = Robolectric.buildActivity(SecurityMenuSettingActivity.class).setup();
        ExpandableListView list = (ExpandableListView) first.get().findViewById(R.id.container_setting_setting);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create();
        shadowOf((Application) app()).clearStartedServices();
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            View row = adapter.getChildView(switches[i][0], switches[i][1], false, null, list);
            before[i] = switchOn(row);
            row.findViewById(R.id.security_setting_item_switch).performClick();
        }
        first.pause().stop().destroy();
        // the ongoing notification follows its switch at once, through GuardService's command
        guard.withIntent(shadowOf((Application) app()).getNextStartedService()).startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(!before[6], shadowOf(nm).getNotification(StatusBarHelper.NOTIFICATION_ID) != null);

        AppSettings reloaded = new AppSettings(AppComponents.getInstance().getAppStore());
        assertEquals(!before[0], reloaded.isRealTimeProtectionEnabled());
        assertEquals(!before[6], reloaded.isOngoingNotificationEnabled());
        SecurityMenuSettingActivity activity = Robolectric.buildActivity(SecurityMenuSettingActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.container_setting_setting);
        adapter = list.getExpandableListAdapter();
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!before[i], switchOn(adapter.getChildView(switches[i][0], switches[i][1], false, null, list)));
        }

        adapter.getChildView(0, 2, false, null, list).performClick();
        assertEquals(IgnoreListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        adapter.getChildView(4, 0, false, null, list).performClick();
        assertEquals(LanguageSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int rowOf(ListView list, String localeKey) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (localeKey.equals(((LanguageBean) list.getAdapter().getItem(i)).getLocaleKey())) {
                return i;
            }
        }
        return -1;
    }

    private static void tapRow(ListView list, String localeKey) {
        list.getAdapter().getView(rowOf(list, localeKey), null, list).performClick();
    }

    // Job 2: a built-in language switches the texts and refreshes the screen; a pack from the
    // server downloads and applies; a failed download is reported and no longer "downloading".
    @Test
    public void languagesSwitchDownloadAndReportFailures() throws Exception {
        File packs = new File(app().getCacheDir(), "packs");
        packs.mkdirs();
        write(new File(packs, "de_DE.xml"), "<resources><string name=\"settings_language\">Sprache</string></resources>");
        File french = new File(packs, "fr_FR.xml");
        write(french, "<resources><string name=\"settings_language\">Langue</string></resources>");
        packServer = new LanguagePackServer(packs);
        PackageListUrl.serverAddress = packServer.start();

        final LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        try {
            tapRow(list, "es_ES");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Idioma", activity.getResources().getString(R.string.settings_language));
            assertNotNull(findText(activity.findViewById(R.id.title), "Idioma"));

            waitFor(() -> rowOf(list, "de_DE") >= 0 && rowOf(list, "fr_FR") >= 0);
            tapRow(list, "de_DE");
            waitFor(() -> "Sprache".equals(activity.getResources().getString(R.string.settings_language)));

            assertTrue(french.delete());
            tapRow(list, "fr_FR");
            final LanguageBean frRow = (LanguageBean) list.getAdapter().getItem(rowOf(list, "fr_FR"));
            waitFor(() -> !frRow.isDownloading());
            assertEquals(app().getString(R.string.fail_to_download_the_language), ShadowToast.getTextOfLatestToast());
            assertFalse(frRow.isInstalled());
            assertEquals("Sprache", activity.getResources().getString(R.string.settings_language));
        } finally {
            AppComponents.getInstance().getLanguageManager().switchLanguage("en_US");
        }
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    // Job 3: About shows the app name and version.
    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String label = app().getPackageManager().getApplicationLabel(app().getApplicationInfo()).toString();
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals(label, ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(app().getString(R.string.about_app_version, version),
                ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
    }

    // Job 4: an empty message is refused; a message opens a mail intent with the text.
    @Test
    public void menuFeedbackRefusesEmptyAndMailsText() {
        MenuFeedbackActivity activity = Robolectric.buildActivity(MenuFeedbackActivity.class).setup().get();
        View send = activity.findViewById(R.id.common_title_main_extra_btn);
        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("   ");
        send.performClick();
        assertEquals(app().getString(R.string.no_contain_setting_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.container_setting_feedback)).setText("Scan never ends");
        send.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mailbox.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Scan never ends"));
        assertEquals("Feedback, Common", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(activity.isFinishing());
    }

    // Job 5: the feedback module inflates from its assets, refuses an empty text and sends a
    // filled form to the report server.
    @Test
    public void feedbackModuleSendsFilledForm() throws Exception {
        startReportServer();
        ResourcePaths.init(app());
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertTrue(activity.findTaggedView("feedback_title") instanceof HeaderView);
        assertEquals("Virus scan", ((TextView) activity.findTaggedView("feedback_module_item")).getText().toString());
        FeedbackSendButton sendButton = (FeedbackSendButton) activity.findTaggedView("feedback_send_btn");
        EditText title = (EditText) activity.findTaggedView("feedback_edit_title");
        title.setText("user@example.com");

        sendButton.getSendButton().performClick();
        assertEquals(View.VISIBLE, activity.findTaggedView("feedback_prompt").getVisibility());
        assertNull(reportServer.takeReport(300));

        ((EditText) activity.findTaggedView("feedback_edit_msg")).setText("The scan stops at 50%");
        sendButton.getSendButton().performClick();
        assertEquals(SendState.SENDING, sendButton.getState());
        Map<String, String> report = reportServer.takeReport(10000);
        assertEquals("feedback", report.get("type"));
        assertEquals("scan", report.get("module"));
        assertEquals("user@example.com", report.get("title"));
        assertEquals("The scan stops at 50%", report.get("content"));
        waitFor(activity::isFinishing);
        assertEquals("user@example.com", LogFileHelper.readLastTitle(activity));
    }

    // Job 5: a picked image that its provider cannot resolve adds nothing and leaves the form open.
    @Test
    public void feedbackIgnoresPickedImageWithoutPath() {
        ResourcePaths.init(app());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findTaggedView("feedback_chooce_image").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        FeedbackChooceLayout images = (FeedbackChooceLayout) activity.findTaggedView("feedback_chooce_show_image_layout");
        assertTrue(images.getImagePaths().isEmpty());
        assertFalse(activity.isFinishing());
    }

    // Job 6: the crash notification's dialog sends the crash report.
    @Test
    public void crashReportDialogSendsReport() throws Exception {
        startReportServer();
        ResourcePaths.init(app());
        Properties props = new Properties();
        props.put("stack_trace_key", "java.lang.IllegalStateException: boom\n\tat unnamed.X.y(X.java:1)");
        String file = CrashLogWriter.writeCrashReport(props);
        Intent intent = new Intent(app(), CrashReportDialog.class)
                .putExtra("extra_report_file_name", file)
                .putExtra("extra_report_channel", "200")
                .putExtra("extra_report_tag", "java.lang.IllegalStateException")
                .putExtra("extra_report_app_name", "Security");
        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, intent).setup().get();
        View ok = dialog.findTaggedView("dialog_ok");
        ok.performClick();
        ((EditText) dialog.findTaggedView("edit_title")).setText("user@example.com");
        ok.performClick();
        assertTrue(dialog.isFinishing());
        Map<String, String> report = reportServer.takeReport(10000);
        assertEquals("crash", report.get("type"));
        assertEquals("java.lang.IllegalStateException", report.get("tag"));
        assertEquals("user@example.com", report.get("title"));
        assertTrue(report.get("content").contains("boom"));
    }

    private static String message(long id, int type, String version, String country, String channel) {
        return "{\"d_type\":" + type + ",\"message_id\":" + id + ",\"title\":\"Scan your WiFi\","
                + "\"content\":\"Check the network\",\"icon\":\"\",\"banner\":\"\",\"action_type\":3,"
                + "\"action_param\":\"\",\"warm_type\":\"\",\"clean_allow\":1,\"notice_icon\":\"1\","
                + "\"button1_name\":\"Scan\",\"cancel_button\":1,\"scene_type\":\"\",\"scene_param\":\"\","
                + "\"is_root\":2,\"is_buy\":2,\"is_applock\":2,\"is_window\":2,\"is_notification_toggle\":2,"
                + "\"version\":\"" + version + "\",\"country\":\"" + country + "\",\"channel\":\"" + channel
                + "\",\"env_pop\":\"\"}";
    }

    private static void push(String msg) {
        Intent intent = new Intent(app(), MsgService.class).putExtra(ClientService.EXTRA_MESSAGE, msg);
        Robolectric.buildService(MsgService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 7: a pushed message is parsed and filtered, then shown as a notification (type 1) whose
    // tap opens TransitHelper's target, or as a pop-up (type 2).
    @Test
    public void pushMessagesShowAsNotificationOrPopUp() throws Exception {
        // The manager is a process singleton; its receiver must be on this test's application.
        Field instance = MessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MessageManager.getInstance();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        push(message(901, 1, "999", "", ""));
        push(message(902, 1, "", "ZZ", ""));
        push(message(903, 1, "", "", "no-such-channel"));
        assertNull(shadowOf(nm).getNotification(102));

        push(message(900, 1, "1", "", "").replace("\"action_type\":3", "\"action_type\":5"));  // left untapped
        push(message(904, 1, "1", "", ""));
        Notification notification = shadowOf(nm).getNotification(102);
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(GuardService.class, tap).create().startCommand(0, 1);
        Intent opened = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(WifiScanActivity.class.getName(), opened.getComponent().getClassName());

        push(message(905, 2, "", "", ""));
        Intent popUp = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(RemotePopUpDialogActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals("Scan your WiFi", popUp.getBundleExtra("dialog_data").getString("dialog_title"));
        RemotePopUpDialogActivity dialog = Robolectric.buildActivity(RemotePopUpDialogActivity.class, popUp).setup().get();
        shadowOf((Application) app()).clearStartedServices();
        dialog.findViewById(R.id.remote_pop_up_text_btn_ok).performClick();
        Intent command = shadowOf(dialog).getNextStartedService();
        assertEquals(GuardService.class.getName(), command.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    // Job 7: a pop-up for the home scene waits until a home app comes to the front, then shows.
    @Test
    public void homeScenePopUpShowsWhenHomeAppIsInFront() throws Exception {
        Field instance = MessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MessageManager.getInstance();
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, home);

        // scene_type is read for pop-ups (type 2) only
        push(message(906, 2, "", "", "").replace("\"scene_type\":\"\"", "\"scene_type\":\"1\""));
        assertNull(shadowOf((Application) app()).peekNextStartedActivity());

        FrontAppChangedEvent.INSTANCE.setComponent(launcher);
        com.elrevex.security.application.SecurityApplication.getEventBus().post(FrontAppChangedEvent.INSTANCE);
        waitFor(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        Intent popUp = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(RemotePopUpDialogActivity.class.getName(), popUp.getComponent().getClassName());
    }

    // Job 8: the A/B group is drawn once and kept; the observers hand their broadcasts on.
    @Test
    public void abTestKeepsGroupAndObserversDeliverBroadcasts() {
        ABTest.initSingleton(app());
        ABTest abTest = ABTest.getInstance();
        abTest.init("b", false);
        assertEquals("b", abTest.getUser());
        assertTrue(abTest.isTestUser("b"));
        abTest.init(null, true);
        assertEquals(TestUser.USER_Z, abTest.getUser());

        final List<String> events = new ArrayList<String>();
        AppChangeObserver.getInstance(app()).addListener(new AppChangeObserver.AppChangeListener() {
            public void onAppAdded(String pkg) { events.add("added " + pkg); }
            public void onAppRemoved(String pkg) { events.add("removed " + pkg); }
            public void onAppReplaced(String pkg) { events.add("replaced " + pkg); }
        });
        NetStateObserver.getInstance(app()).addListener(new NetStateObserver.NetStateListener() {
            public void onNetworkChanged(boolean available) { events.add("network " + available); }
            public void onWifiChanged(boolean connected) { events.add("wifi " + connected); }
        });
        SDCardMountObserver.getInstance(app()).addListener(new SDCardMountObserver.SDCardMountListener() {
            public void onMountStateChanged(boolean mounted) { events.add("mounted " + mounted); }
        });
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[added com.example.game, network true, mounted true]", events.toString());
    }
}
