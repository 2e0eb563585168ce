/*
 * Builds the confirm-only dialog that tells the user advanced protection was turned on. The
 * constructor configures everything at once: fixed content height, a grey second message, the
 * success title and messages, and an OK button with its color. There is no cancel button, so the
 * OK button is the only way to act on it.
 */
package unnamed;

import android.app.Activity;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

public class AdvancedProtectionOpenDialog extends ConfirmOnlyStyle3Dialog {

	public AdvancedProtectionOpenDialog(Activity context,
			boolean cancelTouchout) {
		super(context, cancelTouchout);
		setupViews();
	}
	
	private void setupViews() {
        // The height is read as a pixel offset from a dimension resource, so the dialog is sized
        // the same way on any density.
        setContentHeight(SecurityApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.advanced_protection_open_dialog_height));
        setMessage2Color(SecurityApplication.getAppContext().getResources().getColor(R.color.settings_dialog_message_grey));
        setTitleRes(com.elrevex.security.R.string.settings_advanced_protection_open_success_title);
        setTitleColor(SecurityApplication.getAppContext().getResources().getColor(com.elrevex.security.R.color.notification_scan_title_normal));
        setMessage1Res(com.elrevex.security.R.string.settings_advanced_protection_open_success_msg1);
        setMessage2Res(com.elrevex.security.R.string.settings_advanced_protection_open_success_msg2);
        setConfirmRes(com.elrevex.security.R.string.common_ok);
        setConfirmColor(SecurityApplication.getAppContext().getResources().getColor(com.elrevex.security.R.color.apk_monitor_dialog_ok));
    }
}
