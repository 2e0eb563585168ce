/*
 * Confirm-only dialog whose content area holds two message lines from the style-3 layout. The
 * title and confirm button are coloured with the common red colour.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

public class ConfirmOnlyStyle3Dialog extends ConfirmOnlyDialog {

	protected ViewGroup contentGroup;

	protected TextView message1, message2;

	public ConfirmOnlyStyle3Dialog(Activity activity, boolean cancelable) {
		super(activity, cancelable);
	}

	public void setMessage1Res(int resid) {
		message1.setText(getStringById(resid));
	}

	public void setMessage2Res(int resid) {
		message2.setText(getStringById(resid));
	}

	public void setMessage2Color(int color) {
		message2.setTextColor(color);
	}

	@Override
	protected void inflateContent(RelativeLayout parent) {
		// With attachToRoot true the inflater returns the parent, so contentGroup is the content
		// area and the lookups below search it.
		contentGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_style3_layout, parent, true);
		message1 = (TextView) contentGroup.findViewById(R.id.confirm_dialog_style3_message1);
		message2 = (TextView) contentGroup.findViewById(R.id.confirm_dialog_style3_message2);

		// titleView and confirmView are already found before initViews calls inflateContent, so
		// they can be coloured here.
		int red = activity.getResources().getColor(R.color.common_dialog_text_red);
		setTitleColor(red);
		setConfirmColor(red);
	}
}
