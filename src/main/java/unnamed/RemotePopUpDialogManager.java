/*
 * Turns queued dialog messages into screens. Once created, the instance listens on the application
 * event bus. When an event with value 2 arrives, it takes the pending dialog beans from
 * MessageManager, starts a dialog activity for each and removes each from the manager by id.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.message.activity.RemotePopUpDialogActivity;

import java.util.List;

public class RemotePopUpDialogManager {

	private static RemotePopUpDialogManager mInstance;

	private RemotePopUpDialogManager() {
		SecurityApplication.getEventBus().register(this);
	}

	public static RemotePopUpDialogManager getInstance() {
		if (mInstance == null) {
			mInstance = new RemotePopUpDialogManager();
		}
		return mInstance;
	}

	/**
	 * All fields go into one Bundle under dialog_data; the banner is passed as the local path
	 * MessageManager resolves for its URL.
	 */
	public void showDialog(DialogMsgShowBean bean) {
		Intent intent = new Intent(SecurityApplication.getAppContext(),
				RemotePopUpDialogActivity.class);
		Bundle data = new Bundle();
		data.putInt("dialog_style", bean.getStyle());
		data.putString("dialog_title", bean.getTitle());
		data.putString("dialog_desc_text", bean.getContent());
		data.putString("dialog_img_path",
				MessageManager.getInstance()
						.getResourcePath(bean.getBannerPath()));
		data.putInt("dialog_action", bean.getActionType());
		data.putString("dialog_action_url",
				bean.getActionParam());
		data.putString("dialog_ok_btn_name",
				bean.getJumpBtnName());
		data.putString("dialog_id", String.valueOf(bean.getId()));
		intent.putExtra("dialog_data", data);
		// Required because the activity is started from the application context, which has no task
		// of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType(String.valueOf(bean.getId()));
		SecurityApplication.getAppContext().startActivity(intent);
	}

	public void onEventMainThread(IntValueHolder holder) {
		if (holder.getValue() == 2) {
			MessageManager manager = MessageManager.getInstance();
			List<DialogMsgShowBean> beans = manager.getPopMessages();
			for (DialogMsgShowBean bean : beans) {
				Logger.debug("RemotePopUpDialogManager", bean.toString());
				showDialog(bean);
				manager.remove(bean.getId());
			}
		}
	}
}
