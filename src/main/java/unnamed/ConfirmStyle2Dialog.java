/*
 * Confirm dialog with a single message line inflated into the base content area, filled by
 * resource id through setMessageRes.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

public class ConfirmStyle2Dialog extends ConfirmDialog {
	
	protected ViewGroup contentGroup;
	
	protected TextView message;

	public ConfirmStyle2Dialog(Activity context) {
		super(context);
	}
	
	public void setMessageRes(int resid) {
		message.setText(getStringById(resid));
	}

	@Override
	protected void inflateContent(RelativeLayout parent) {
		// attachToRoot true makes the inflater return the parent content area.
		contentGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_style2_layout, parent, true);
		message = (TextView) contentGroup.findViewById(R.id.confirm_dialog_style2_message);
	}
}
