/*
 * Two-message confirm dialog that reuses the style-1 setters but inflates the style-3 layout and
 * colours the title and confirm button with the common red colour.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

public class ConfirmStyle3Dialog extends ConfirmStyle1Dialog {

	public ConfirmStyle3Dialog(Activity activity, boolean cancelable) {
		super(activity, cancelable);
	}

	@Override
	protected void inflateContent(RelativeLayout parent) {
		contentGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_style3_layout, parent, true);
		message1 = (TextView) contentGroup.findViewById(R.id.confirm_dialog_style3_message1);
		message2 = (TextView) contentGroup.findViewById(R.id.confirm_dialog_style3_message2);

		// The title and confirm views exist at this point because initViews looks them up before
		// calling inflateContent.
		int red = activity.getResources().getColor(R.color.common_dialog_text_red);
		setTitleColor(red);
		setConfirmColor(red);

	}
}
