/*
 * Confirm-dialog variant that loads a layout with only a title, a confirm button and a content
 * area, and wires only the confirm click. cancelView is never looked up and stays null, so only
 * setCancelRes, which checks for null, tolerates cancel-related calls.
 */
package unnamed;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

public abstract class ConfirmOnlyDialog extends ConfirmDialog{

	public ConfirmOnlyDialog(Activity activity, boolean cancelable) {
		super(activity, cancelable);
	}

	@Override
	protected void initViews(Activity context) {
		// The base setCancelRes call is left out here because this layout has no cancel button.
		setContentView(R.layout.dialog_common_confirm_layout3);

		contentHeight = (int)context.getResources().getDimension(R.dimen.dialog_common_height);
		titleView = (TextView) findViewById(R.id.confirm_common_dialog_title);
		confirmView = (TextView) findViewById(R.id.confirm_common_dialog_confirm);
		contentView = (RelativeLayout) findViewById(R.id.confirm_common_dialog_contentview);
		inflateContent(contentView);

		setOnDismissListener(this);
		confirmView.setOnClickListener(this);
	}
}
