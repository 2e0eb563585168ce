/*
 * Confirm dialog whose content area shows a single text block, set through setContentText after
 * construction.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

public class UpdateDialog extends ConfirmDialog {
	
	private ViewGroup contentGroup;
	
	private TextView contentText;

	public UpdateDialog(Activity activity, boolean cancelable) {
		super(activity, cancelable);
	}
	
	@Override
	protected void inflateContent(RelativeLayout parent) {
		// attachToRoot true returns the parent content area, which is then searched for the text
		// view.
		contentGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_update_layout, parent, true);
		contentText = (TextView)contentGroup.findViewById(R.id.update_content);
	}
	
	public void setContentText(String text) {
		contentText.setText(text);
	}
}
