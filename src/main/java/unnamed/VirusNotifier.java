/*
 * Singleton that turns scan and package events into notifications for real-time app monitoring.
 * Its constructor subscribes to scan results, package installs and removals on the application
 * event bus, and to connectivity broadcasts. A newly installed package, when protection is on and
 * it is not whitelisted, is scanned at once with a brief notice if the network is up, or else
 * queued in preferences until connectivity returns. Results of category 8 or more open a dialog
 * and post a virus notification under a random id, remembered per package so an uninstall can
 * cancel it. Lower results may post a safe notification that clears itself after a minute.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elrevex.security.MainActivity;
import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.virusmonitor.view.NotificationClearReceiver;
import com.elrevex.security.function.virusmonitor.view.TransparentActivity;
import com.elrevex.security.function.virusmonitor.view.VirusDialogActivity;
import com.elrevex.security.scan.result.bean.VirusBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VirusNotifier {
	/**
	 * Created lazily by getInstance, which is the only caller of the private constructor, so the
	 * listeners are registered once per instance.
	 */
	private static VirusNotifier instance;
	/**
	 * Each of these three holds the last notification built of its kind. Being non-null only means
	 * one was posted before, and the show methods use that to cancel the previous id first.
	 */
	private Notification virusNotification;
	private Notification safeNotification;
	private Notification emptyNotification;
	/**
	 * Package name to the VirusBean shown for it; the bean's category field holds the notification
	 * id that removeVirusNotification cancels.
	 */
	private Map virusMap = new HashMap();
	private final Context context;
	private Prefs prefs;
	private NotificationManager notificationManager;

	private VirusNotifier() {
		context = SecurityApplication.getAppContext();
		prefs = Prefs.open(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		registerListeners();
	}

	private Notification buildVirusNotification(Context context,
			VirusBean bean, String tickerText) {
		Notification notification = buildBaseNotification(false, tickerText);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_apk_monitor_danger);
		String title = String.format(
				context.getResources().getString(
						R.string.notification_danger_title), bean.appName);
		String desc = context.getResources().getString(
				R.string.notification_danger_desc);
		String btn = context.getResources().getString(
				R.string.notification_danger_btn);
		contentView.setTextViewText(R.id.tv_noti_title, title);
		contentView.setTextViewText(R.id.tv_noti_desc, desc);
		contentView.setTextViewText(R.id.tv_noti_btn, btn);
		notification.contentView = contentView;
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("virus", bean);
		intent.setAction("com.evrotia.security.action.notification.virus");
		// The bean's category serves as request code for both pending intents, so each virus
		// notification keeps its own click and delete extras instead of sharing one PendingIntent.
		PendingIntent click = PendingIntent.getActivity(context, bean.category, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = click;
		Intent clearIntent = new Intent(context,
				NotificationClearReceiver.class);
		clearIntent.putExtra("notification_key_type", 1);
		clearIntent.putExtra("virus", bean);
		PendingIntent clear = PendingIntent.getBroadcast(context, bean.category,
				clearIntent, PendingIntent.FLAG_IMMUTABLE);
		// Dismissing the notification broadcasts type 1 with the bean to
		// NotificationClearReceiver.
		notification.deleteIntent = clear;
		virusNotification = notification;
		return notification;
	}

	private Notification buildEmptyNotification(Context context,
			String tickerText) {
		Notification notification = buildBaseNotification(true, tickerText);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_apk_monitor_empty);
		notification.contentView = contentView;
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent click = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = click;
		emptyNotification = notification;
		return notification;
	}

	/**
	 * Uses fixed id 100 as request code, matching the notification id in showSafeNotification.
	 * Tapping opens TransparentActivity with the package name, and dismissing sends type 0 to
	 * NotificationClearReceiver.
	 */
	private Notification buildSafeNotification(Context context,
			String packageName, String appName, String tickerText) {
		Notification notification = buildBaseNotification(true, tickerText);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_apk_monitor_safe);
		String title = String.format(
				context.getResources().getString(
						R.string.notification_safe_desc), appName);
		String desc = context.getResources().getString(
				R.string.notification_safe_title);
		String btn = context.getResources().getString(
				R.string.notification_safe_btn);
		contentView.setTextViewText(R.id.tv_noti_title, title);
		contentView.setTextViewText(R.id.tv_noti_desc, desc);
		if (Build.VERSION.SDK_INT >= 21) {
			contentView.setTextColor(R.id.tv_noti_title, 0xFF000000);
		}
		contentView.setTextViewText(R.id.tv_noti_btn, btn);
		notification.contentView = contentView;
		Intent intent = new Intent(context, TransparentActivity.class);
		intent.setAction("com.evrotia.security.action.notification.safeopen");
		intent.putExtra("extra_key_package_name", packageName);
		PendingIntent click = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = click;
		Intent clearIntent = new Intent(context,
				NotificationClearReceiver.class);
		clearIntent.putExtra("notification_key_type", 0);
		PendingIntent clear = PendingIntent.getBroadcast(context, 100,
				clearIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.deleteIntent = clear;
		safeNotification = notification;
		return notification;
	}

	private Notification buildBaseNotification(boolean autoCancel,
			String tickerText) {
		Notification.Builder notificationBuild = new Notification.Builder(
				SecurityApplication.getAppContext());
		// Android 8+ shows only notifications posted to a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel whose id already exists does not reset it, so running this for
			// every notification is allowed.
			notificationManager.createNotificationChannel(new NotificationChannel("virus_monitor",
					context.getString(R.string.notification_channel_virus_monitor), NotificationManager.IMPORTANCE_HIGH));
			notificationBuild.setChannelId("virus_monitor");
		}
		notificationBuild.setAutoCancel(autoCancel);
		Notification notification = notificationBuild.getNotification();
		// The flag is added after building, so tapping any notification from here clears it
		// whatever autoCancel was. autoCancel still decides whether ticker text is set.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		if (!TextUtils.isEmpty(tickerText) && autoCancel) {
			notification.tickerText = tickerText;
		}
		notification.icon = R.drawable.notification_toggle_silver_icon;
		return notification;
	}

	/**
	 * Synchronized so that concurrent first calls cannot both construct an instance and register
	 * listeners twice.
	 */
	public synchronized static VirusNotifier getInstance() {
		if (instance == null) {
			instance = new VirusNotifier();
		}
		return instance;
	}

	private void clearNotificationDelayed(final int notificationId,
			long delay) {
		// Each call starts its own Timer thread that cancels the id after delay milliseconds.
		Timer time = new Timer("clear_safe_notification");
		time.schedule(new TimerTask() {
			@Override
			public void run() {
				notificationManager.cancel(notificationId);
				// Only the safe notification's id 100 also reports a statistic when it is cleared.
				if (100 == notificationId) {
					Statistics101Bean info = new Statistics101Bean();
					info.operateId = "vir_bom_pop";
					info.entrance = "3";
					StatisticsReporter.report(info);
				}
			}
		}, delay);
	}

	/**
	 * Safe notifications always reuse id 100, so a new one replaces the last. It is cleared 60000
	 * ms (one minute) after posting.
	 */
	private void showSafeNotification(String packageName, String appName) {
		if (safeNotification != null) {
			notificationManager.cancel(100);
		}
		String tickerText = String.format(context.getResources().getString(
				R.string.notification_tick_safe), appName);
		Notification notification = buildSafeNotification(context, packageName,
				appName, tickerText);
		notificationManager.notify(100, notification);
		clearNotificationDelayed(100, 60000L);
	}

	private void registerListeners() {
		EventDispatcher eventBus = SecurityApplication.getEventBus();
		eventBus.register(new ScanEventListener());
		eventBus.register(new EventListener<PackageAddedEvent>() {
			@Override
			public void onEvent(PackageAddedEvent ev) {
				String packageName = ev.getPackageName();
				// Acts only on a non-empty name, with real-time protection on and the package not
				// whitelisted. Settings are read per event, so toggling protection takes effect at
				// once.
				if (!TextUtils.isEmpty(packageName)) {
					AppSettings settings = AppComponents.getInstance().getSettings();
					boolean inWhiteList = WhiteListStore.isInWhiteList(
							SecurityApplication.getAppContext(),
							packageName);
					boolean isMonitor = settings.isRealTimeProtectionEnabled();
					if (isMonitor && !inWhiteList) {
						handlePackage(packageName);
					}
				}
			}
		});
		eventBus.register(new EventListener<PackageRemovedEvent>() {
			@Override
			public void onEvent(PackageRemovedEvent ev) {
				String uninstalledPkg = ev.getPackageName();
				if (!TextUtils.isEmpty(uninstalledPkg)) {
					AppSettings settings = AppComponents.getInstance().getSettings();
					boolean inWhiteList = WhiteListStore.isInWhiteList(
							SecurityApplication.getAppContext(),
							uninstalledPkg);
					boolean isMonitor = settings.isRealTimeProtectionEnabled();
					if (isMonitor && !inWhiteList) {
						removeVirusNotification(uninstalledPkg);
					}
				}
			}
		});
		// Each connectivity change that leaves an active, connected network drains the queued
		// monitor list. A getActiveNetworkInfo result of null counts as offline.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean connected = false;
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					connected = true;
				}
				if (connected) {
					processMonitorList();
				}
			}
		};
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		SecurityApplication.getAppContext().registerReceiver(receiver, filter);
	}

	class ScanEventListener implements EventListener<ScanResultEvent> {
		private ScanEventListener() {
		}

		@Override
		public void onEvent(ScanResultEvent event) {
			CloudScanResult result = event.scanItem;
			String packageName = result.getPackageName();
			String appName = SystemUtils.getPackageLabel(context, packageName);
			int category = result.getCategory();
			// category 8 and above raises the virus dialog and notification
			if (category >= 8) {
				// The id is 22 plus the absolute value of a random int; for example, nextInt()
				// returning -5 gives 27. It goes into bean.category and becomes both the
				// notification id and the pending-intent request code.
				int base = 22;
				Random random = new Random();
				int hashCode = Math.abs(random.nextInt());
				int notificationId = base + hashCode;
				VirusBean bean = new VirusBean();
				bean.category = notificationId;
				bean.appName = appName;
				bean.packageName = packageName;
				bean.summary = result.getSummary();
				bean.virusName = result.getVirusName();
				// scanTime holds the APK file's last-modified time, or 0 when the package lookup
				// throws.
				long lastModified = getAppLastModified(packageName);
				bean.scanTime = lastModified;
				Intent intent = new Intent(context, VirusDialogActivity.class);
				intent.putExtra("extra_virus_info", bean);
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				showVirusNotification(bean, notificationId);
				// Remembered so that the package-removed listener can cancel this notification. A
				// later detection of the same package replaces the entry.
				virusMap.put(packageName, bean);
			} else {
				// Below category 8, a safe notification appears only when the event's reportResult
				// is set.
				if (event.reportResult) {
					showSafeNotification(packageName, appName);
				}
			}
		}
	}

	/**
	 * Returns the install file's modification time in epoch milliseconds, taken from the
	 * ApplicationInfo source path.
	 */
	private long getAppLastModified(String packageName) {
		PackageManager pm = context.getPackageManager();
		long result;
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			String apkPath = info.sourceDir;
			File file = new File(apkPath);
			long lastModified = file.lastModified();
			result = lastModified;
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	// packages waiting for a scan until the network is back, joined by '#'
	private void addToMonitorList(String pkg) {
		// Whitelisted packages are never queued.
		boolean inWhiteList = WhiteListStore.isInWhiteList(context, pkg);
		if (inWhiteList) {
			return;
		}
		if (prefs != null) {
			String value = prefs
					.getString("com.evrotia.security.monitor_list", "");
			boolean exists = false;
			String[] pkgs;
			if (!TextUtils.isEmpty(value)) {
				// Duplicate check: with stored "a#b" and pkg "b", exists becomes true, so the
				// appended "a#b#b" is discarded and nothing is written.
				pkgs = value.split("#");
				for (String pkgName : pkgs) {
					if (pkgName.equals(pkg)) {
						exists = true;
					}
				}
				value += "#" + pkg;
			} else {
				value = pkg;
			}
			if (!exists) {
				prefs.ensureEditor();
				prefs.putString("com.evrotia.security.monitor_list", value);
				prefs.applyAsync();
			}
		}
	}

	private boolean isNetworkConnected() {
		boolean connected = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			connected = true;
		}
		return connected;
	}

	/**
	 * Id 101 carries a short notice whose ticker names the app while its scan starts. It is
	 * cancelled after 1000 ms.
	 */
	private void showBeforeNotification(String appName) {
		if (emptyNotification != null) {
			notificationManager.cancel(101);
		}
		String tickerText = String.format(context.getResources().getString(
				R.string.notification_tick_before), appName);
		Notification notification = buildEmptyNotification(context, tickerText);
		notificationManager.notify(101, notification);
		clearNotificationDelayed(101, 1000L);
	}

	/**
	 * Cancels the given id first if any virus notification was posted before, then posts the new
	 * one. The empty ticker and autoCancel false mean no ticker text is shown.
	 */
	public void showVirusNotification(VirusBean bean, int notificationId) {
		if (virusNotification != null) {
			notificationManager.cancel(notificationId);
		}
		Notification notification = buildVirusNotification(context, bean, "");
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Null names are ignored. Online, the package is scanned at once with true as the second
	 * scanPackage argument. Offline, it is queued for processMonitorList, which scans with false.
	 */
	public void handlePackage(String packageName) {
		if (packageName != null) {
			if (isNetworkConnected()) {
				String appName = SystemUtils
						.getPackageLabel(context, packageName);
				showBeforeNotification(appName);
				PackageInfo packageInfo = SystemUtils.getPackageInfo2(context,
						packageName);
				ScanMaster.getInstance().scanPackage(packageInfo, true);
			} else {
				addToMonitorList(packageName);
			}
		}
	}

	/**
	 * Each queued package that is not whitelisted and is still installed is scanned. The whole
	 * list is then cleared, so packages skipped as whitelisted or uninstalled are dropped, not
	 * kept for a later retry.
	 */
	public void processMonitorList() {
		if (prefs != null) {
			String value = prefs
					.getString("com.evrotia.security.monitor_list", "");
			if (!TextUtils.isEmpty(value)) {
				String[] pkgs = value.split("#");
				for (String pkg : pkgs) {
					boolean inWhiteList = WhiteListStore.isInWhiteList(
							context, pkg);
					if (inWhiteList) {
						continue;
					}
					if (SystemUtils.isPackageInstalled(context, pkg)) {
						PackageInfo packageInfo = SystemUtils.getPackageInfo2(
								context, pkg);
						ScanMaster.getInstance().scanPackage(packageInfo, false);
					}
				}
				prefs.ensureEditor();
				prefs.putString("com.evrotia.security.monitor_list", "");
				prefs.applyAsync();
			}
		}
	}

	/**
	 * Does nothing for packages with no recorded virus. Otherwise it cancels the notification by
	 * its stored id, asks ScanMaster to reload cloud records and forgets the entry.
	 */
	public void removeVirusNotification(String packageName) {
		VirusBean bean = (VirusBean) virusMap.get(packageName);
		if (bean != null) {
			notificationManager.cancel(bean.category);
			ScanMaster.getInstance().loadCloudRecords();
			virusMap.remove(packageName);
		}
	}
}
