/*
 * Sets up the confirm-and-cancel dialog that asks the user to turn advanced protection on or off.
 * The constructor passes the outside-touch flag to ConfirmStyle1Dialog, then fills in the title,
 * two messages, content height and button texts and colors. Type 2 swaps the button labels to
 * keep/discard and turns the second message red. Type 1, or any other value, keeps the default
 * confirm/cancel labels and a grey message.
 */
package unnamed;

import android.app.Activity;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

public class AdvancedProtectionDialog extends ConfirmStyle1Dialog {

	public AdvancedProtectionDialog(Activity context, boolean cancelTouchout, int dialogType) {
		super(context, cancelTouchout);
		setupButtons(dialogType);
	}
	
	private void setupButtons(int dialogType) {
		
		// Each local named ...ColorResID holds a color value already resolved through getColor,
		// not a resource id; only confirmResID and cancelResID hold resource ids.
		int titleColorResID = SecurityApplication.getAppContext().getResources().getColor(R.color.notification_scan_title_normal);
		int confirmResID = R.string.common_confirm;
		int confirmColorResID = SecurityApplication.getAppContext().getResources().getColor(R.color.apk_monitor_dialog_ok);
		int cancelResID = R.string.common_cancel_upper;
		int message2ColorResID = SecurityApplication.getAppContext().getResources().getColor(R.color.settings_dialog_message_grey);
        // Values other than 1 and 2 fall through with the defaults, so they look the same as type
        // 1.
        switch (dialogType) {
        case 1 :
        	break;
        case 2 :
        	confirmResID = R.string.settings_advanced_protection_keep_secured;
        	cancelResID = R.string.settings_advanced_protection_discard_secured;
        	message2ColorResID = SecurityApplication.getAppContext().getResources().getColor(R.color.common_dialog_text_red);
            break;
        }
		
        setContentHeight(SecurityApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.advanced_protection_dialog_height));
        setMessage2Color(message2ColorResID);
        setTitleRes(R.string.settings_advanced_protection_dialog_title);
        setTitleColor(titleColorResID);
        setMessage1Res(R.string.settings_advanced_protection_dialog_message1);
        setMessage2Res(R.string.settings_advanced_protection_dialog_message2);
        setConfirmRes(confirmResID);
        setConfirmColor(confirmColorResID);
        setCancelRes(cancelResID);
	}

}
