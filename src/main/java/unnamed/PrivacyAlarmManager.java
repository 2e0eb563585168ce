/*
 * Starts privacy scans when the user leaves a browser, or once an hour where that cannot be
 * watched, and whenever a ScanCode event of value 0 or 1 arrives. register always subscribes the
 * status listener; with usage access, or below Lollipop, it also subscribes the foreground-app
 * listener, otherwise it registers a broadcast receiver and arms an alarm that re-arms itself on
 * every firing. Each trigger calls ScanMaster.startScan(1), the same type PrivacyScanTask records
 * its time and result event under. The shared instance holds the last foreground package and the
 * alarm state between calls.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;

public class PrivacyAlarmManager {

  /**
   * Action used both for the alarm's broadcast intent and for the receiver's filter, so the two
   * must stay equal.
   */
  private static final String ACTION_ALARM_PRIVACY = "com.elrevex.security.alarm.privacy";

  public static PrivacyAlarmManager instance;

  /**
   * Last non-empty foreground package seen, used to detect the moment the user leaves a browser.
   */
  private String browserPackage;

  private AlarmManager alarmManager;
  private AlarmReceiver alarmReceiver;

  private PrivacyAlarmManager() {

  }

  public static synchronized PrivacyAlarmManager getInstance() {
    if (instance == null) {
      instance = new PrivacyAlarmManager();
    }

    return instance;
  }

  private void startAlarm() {
    // alarmManager doubles as the "already started" flag, so calling register again does not
    // register a second receiver; unregister resets it to null.
    if (alarmManager == null) {
      alarmManager = (AlarmManager) SecurityApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
      alarmReceiver = new AlarmReceiver();
      SecurityApplication.getAppContext().registerReceiver(alarmReceiver,
          new IntentFilter(ACTION_ALARM_PRIVACY));

      scheduleAlarm();
    }
  }

  /**
   * set arms a single alarm; the chain repeats only because AlarmReceiver calls this again each
   * time it fires.
   */
  private void scheduleAlarm() {
    long now = System.currentTimeMillis();
    // Request code 0 with the same action yields a matching PendingIntent on every call, so
    // rescheduling replaces the earlier alarm instead of adding one.
    PendingIntent pi = PendingIntent.getBroadcast(SecurityApplication.getAppContext(), 0,
        new Intent(ACTION_ALARM_PRIVACY), 0);
    // fire again in one hour
    alarmManager.set(AlarmManager.RTC_WAKEUP,
        now + 3600000L, pi);
  }

  /**
   * From API 22 and on API 21 the foreground app can be watched only with usage access; older
   * versions need no grant.
   */
  private boolean shouldListenBrowser() {
    if (PlatformConfig.IS_LOLLIPOP_MR1) {
      return SystemUtils.hasUsageAccessV22(SecurityApplication.getAppContext());
    } else if (PlatformConfig.IS_LOLLIPOP) {
      return SystemUtils.hasUsageAccessV21(SecurityApplication.getAppContext());
    } else {
      return true;
    }
  }

  public void register() {
    SecurityApplication.getEventBus().register(statusEventListener);

    if (shouldListenBrowser()) {
      SecurityApplication.getEventBus().register(browserEventListener);
    } else {
      startAlarm();
    }
  }

  public void unregister() {
    if (SecurityApplication.getEventBus().isRegistered(browserEventListener)) {
      SecurityApplication.getEventBus().unregister(browserEventListener);
    }

    if (SecurityApplication.getEventBus().isRegistered(statusEventListener)) {
      SecurityApplication.getEventBus().unregister(statusEventListener);
    }

    // Fields are nulled after unregistering so a later register builds a fresh receiver and arms
    // the alarm again.
    if (alarmReceiver != null) {
      SecurityApplication.getAppContext().unregisterReceiver(alarmReceiver);

      alarmManager = null;
      alarmReceiver = null;
    }
  }

  public void refreshPrivacyState() {
    ScanMaster.getInstance().startScan(1);
  }

  private EventSubscriber<FrontAppChangedEvent> browserEventListener = new EventSubscriber<FrontAppChangedEvent>() {
    @Override
    public void onEventMainThread(FrontAppChangedEvent e) {
      String curPackage = e.getPackageName();
      if (!TextUtils.isEmpty(curPackage)) {
        // leaving a browser triggers a privacy scan
        if (BrowserUtils.isBrowserPackage(browserPackage)) {
          ScanMaster.getInstance().startScan(1);
        }
        browserPackage = curPackage;
      }
    }
  };

  private EventListener<ScanCode> statusEventListener = new EventListener<ScanCode>() {
    @Override
    public void onEvent(ScanCode e) {
      // Only status values 0 and 1 start a scan; other values are ignored.
      if (e.value == 0 || e.value == 1) {
        ScanMaster.getInstance().startScan(1);
      }
    }
  };

  class AlarmReceiver extends BroadcastReceiver {

    private AlarmReceiver() {
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
      // Checks the action as well as the intent, so only the privacy alarm's broadcast starts a
      // scan and re-arms the next one an hour later.
      if (paramIntent != null && ACTION_ALARM_PRIVACY.equals(paramIntent.getAction())) {
        ScanMaster.getInstance().startScan(1);
        scheduleAlarm();
      }
    }
  }


}
