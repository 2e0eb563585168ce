/*
 * Shows notification-bar messages. The single instance registers on the event bus when first
 * created. An event with value 1 makes it pull every undisplayed NotifyMsgShowBean from
 * MessageManager, show it and remove it by id. Showing a bean builds a service PendingIntent for
 * its action and a custom RemoteViews layout in one of two styles. It then adds the light, sound,
 * vibrate and no-clear flags the bean asks for and posts the notification under one fixed id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import com.elrevex.security.R;
import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.application.SecurityApplication;

import java.util.List;

/**
 * 通知栏消息管理
 */

public class RemoteNotificationManager {

	private static RemoteNotificationManager mInstance;

	private NotificationManager mNotificationManager;

	private final Context mContext;

	private RemoteNotificationManager() {
		mContext = SecurityApplication.getAppContext();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 注册EventBus响应
		SecurityApplication.getEventBus().register(this);
	}

	public static RemoteNotificationManager getInstance() {
		if (mInstance == null) {
			mInstance = new RemoteNotificationManager();
		}
		return mInstance;
	}

	/**
	 * A null bean is ignored. Messages whose action maps to PremiumActivity are dropped unless one
	 * of two holds: the user is in test group a or b while isNewInstallSince170 returns false, or
	 * the key_gp_out_of_data config value differs from -1.
	 */
	public void showNotification(NotifyMsgShowBean bean) {
		if (bean == null) {
			return;
		}

		String destinationActivity = TransitHelper.DestinationMapper.nameForCode(bean.getActionType());
		if (destinationActivity.equals("PremiumActivity")) {
			AppComponents components = AppComponents.getInstance();
			ConfigManager config = components.getConfigManager();
			boolean isTestUser = false;
			boolean isNewUser = !SystemUtils.isNewInstallSince170();
			ABTest abTest = ABTest.getInstance();

			if (abTest.isTestUser("a")
					|| abTest.isTestUser("b")) {
				isTestUser = true;
			}
			boolean copyToApp = isTestUser && isNewUser;
			boolean shouldShowPush = copyToApp ||
					(config.getInt("key_gp_out_of_data", -1) != -1);
			if (!shouldShowPush) {
				return;
			}
		}

		PendingIntent pendingIntent;
		Intent serviceIntent = TransitHelper.buildIntent(
				SecurityApplication.getAppContext(),
				bean.getActionType(),
				-2,
				bean.getActionParam(),
				new TransitHelper.ExtraBundleBuilder()
						.put("id", String.valueOf(bean.getId()))
		);

		// The request code is the message id cast to int, so different messages get separate
		// pending intents, and FLAG_ONE_SHOT lets each fire once.
		pendingIntent = PendingIntent
				.getService(
						SecurityApplication.getAppContext(),
						(int) bean.getId(),
						serviceIntent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
				);

		Notification.Builder builder = new Notification.Builder(SecurityApplication.getAppContext());
		if (Build.VERSION.SDK_INT >= 26) {
			// Since Android 8 a notification without a channel is not shown.
			mNotificationManager.createNotificationChannel(new NotificationChannel("remote_message",
					mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("remote_message");
		}
		// getNotification is the older name for build; the remaining fields are then set directly
		// on the result.
		Notification notification = builder.getNotification();
		RemoteViews contentView;

		// Style 1, used when there is no banner, shows icon, headline and description; every other
		// style hides the normal content and shows only the banner image.
		if (bean.getStyle() == 1) {
			String title = bean.getTitle();//标题
			String desc = bean.getContent();//描述
			Spanned headTextWhite = Html.fromHtml(SecurityApplication
					.getAppContext().getString(R.string.notification_remote_pop_up_white, title));
			Spanned headTextBlack = Html.fromHtml(SecurityApplication
					.getAppContext().getString(R.string.notification_remote_pop_up_black, title));
			Bitmap imageBitmap = BitmapFactory.decodeFile(MessageManager
					.getInstance().getResourcePath(bean.getIconPath()));
			int smallIconType = bean.getSmallIconType();
			int iconResource;
			// Small icon type 1 selects the silver toggle icon; any other value falls back to the
			// empty icon.
			switch (smallIconType) {
				case 1:
					iconResource = R.drawable.notification_toggle_silver_icon;
					break;
				default:
					iconResource = R.drawable.notification_empty_icon;
					break;
			}

			// 设置通知的布局
			contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.notification_common_layout);
			contentView.setImageViewBitmap(R.id.icon, imageBitmap);
			contentView.setViewVisibility(R.id.text_two, View.VISIBLE);
			// The headline markup and the colour of the second line are chosen as a pair from the
			// status-bar text colour.
			if (StatusBarHelper.getTextColor() == Color.BLACK) {
				contentView.setTextViewText(R.id.text, headTextBlack);
				contentView.setTextColor(
						R.id.text_two,
						mContext.getResources().getColor(
								R.color.notification_common_text_two_white));
			} else {
				contentView.setTextViewText(R.id.text, headTextWhite);
				contentView.setTextColor(
						R.id.text_two,
						mContext.getResources().getColor(
								R.color.notification_common_text_two_black));
			}
			contentView.setTextViewText(R.id.text_two, desc);

			notification.icon = iconResource;
			notification.tickerText = bean.getTitle();
			notification.contentIntent = pendingIntent;
			notification.contentView = contentView;

		} else {
			// 设置通知的布局，加载banner图片
			Bitmap imageBitmap = BitmapFactory.decodeFile(MessageManager
					.getInstance().getResourcePath(bean.getBannerPath()));
			int smallIconType = bean.getSmallIconType();
			int iconResource = R.drawable.notification_empty_icon;
			switch (smallIconType) {
				case 1:
					iconResource = R.drawable.notification_toggle_silver_icon;
					break;
				default:
					break;
			}

			contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.notification_common_layout);
			contentView.setViewVisibility(R.id.main_content_normal,
					View.GONE);
			contentView.setImageViewBitmap(R.id.main_content_single_img,
					imageBitmap);
			contentView.setViewVisibility(R.id.main_content_single_img,
					View.VISIBLE);

			notification.icon = iconResource;
			notification.tickerText = bean.getTitle();
			notification.contentIntent = pendingIntent;
			notification.contentView = contentView;
		}

		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = Long.MAX_VALUE;

		// Each digit found anywhere in the warn string turns on one effect. For example, "1,3"
		// gives a green LED (300 ms on, 1000 ms off) plus vibration but no sound.
		String flagStr = bean.getWarnType();
		if (flagStr.contains("1")) {
			Logger.debug("RemoteNotificationManager", "flag light");
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
		}
		if (flagStr.contains("2")) {
			Logger.debug("RemoteNotificationManager", "flag sound");
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (flagStr.contains("3")) {
			Logger.debug("RemoteNotificationManager", "flag vibrate");
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// flagType carries the clean_allow value; 2 makes the notification survive clear-all.
		if (bean.getFlagType() == 2) {
			Logger.debug("RemoteNotificationManager", "flag no clear");
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}

		// The fixed id 102 means a new message replaces whatever notification this class showed
		// before.
		mNotificationManager.notify(102,
				notification);
	}

	/**
	 * Called by the event bus. Values other than 1 are ignored, and each bean is removed from
	 * MessageManager right after it is shown.
	 */
	public void onEventMainThread(IntValueHolder holder) {
		if (holder.getValue() == 1) {
			MessageManager manager = MessageManager.getInstance();
			List<NotifyMsgShowBean> beans = manager.getNotShowMessages();
			for (NotifyMsgShowBean bean : beans) {
				Logger.info("Msg", "onEventMainThread: 收到通知栏消息" + bean.toString());
				showNotification(bean);
				manager.remove(bean.getId());
			}
		}
	}
}
