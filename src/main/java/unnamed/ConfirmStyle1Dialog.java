/*
 * Confirm dialog with two message lines inflated into the base content area. The message fields
 * are set during the superclass constructor, so the setters work right after construction.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

public class ConfirmStyle1Dialog extends ConfirmDialog{
	
	protected ViewGroup contentGroup;
	
	protected TextView message1, message2;

	public ConfirmStyle1Dialog(Activity context) {
		super(context);
	}
	
	public ConfirmStyle1Dialog(Activity activity, boolean cancelable) {
		super(activity, cancelable);
	}
	
	public void setMessage1Res(int resid) {
		message1.setText(getStringById(resid));
	}
	
	public void setMessage2Res(int resid) {
		message2.setText(getStringById(resid));
	}

	public void setMessage1Text(String message1) {
		this.message1.setText(message1);
	}

	public void setMessage2Color(int color) {
		message2.setTextColor(color);
	}

	@Override
	protected void inflateContent(RelativeLayout parent) {
		// Because attachToRoot is true, the inflated views join the parent and the parent is
		// returned; contentGroup is therefore the content area.
		contentGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_style1_layout, parent, true);
		message1 = (TextView) contentGroup.findViewById(R.id.confirm_dialog_style1_message1);
		message2 = (TextView) contentGroup.findViewById(R.id.confirm_dialog_style1_message2);
	}
}
